#!/bin/bash
# Makes R (for the app, the packages its files import R from, and each Android library) and the
# resource apk that Robolectric loads, with Debian's aapt from src/main/res and the libraries' res.
set -e
root=$1; t=$2; libs=$root/android-libs/target/aars
mkdir -p "$t/generated-sources/r"
res=(-S "$root/src/main/res"); pkgs=com.solvotra.beiyeji:com.common.dxlib
for lib in "$libs"/*; do
    case $(basename "$lib") in monitor-*|espresso-*|lifecycle-*|core-runtime-*) continue ;; esac
    [ -d "$lib/res" ] && res+=(-S "$lib/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$root/src/main/assets" \
    -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/resources.apk"
