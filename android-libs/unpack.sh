#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/deps: their classes into target/classes
# (the test-only ones into target/test-libs), their res into target/aars/<name>/res.
# androidx lifecycle/arch 2.0.0 is relocated to the android.arch names that support 28 expects,
# and the kotlin-android-extensions plugin to the packages of the non-embeddable compiler.
set -e
t=$1; d=$t/deps
rm -rf "$t/aars" "$t/classes" "$t/test-libs" "$t/jarjar"; mkdir -p "$t/aars" "$t/classes" "$t/test-libs" "$t/jarjar"
jarjar() { java -cp "$(ls "$d"/*.jar | tr '\n' :)" org.pantsbuild.jarjar.Main process "$@"; }
cat > "$t/jarjar/arch.rules" <<RULES
rule androidx.lifecycle.** android.arch.lifecycle.@1
rule androidx.arch.core.** android.arch.core.@1
rule androidx.annotation.** android.support.annotation.@1
RULES
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$t/jarjar/kae.rules"
jarjar "$t/jarjar/kae.rules" "$d"/kotlin-android-extensions-*.jar "$t/kotlin-android-extensions.jar"
for aar in "$d"/*.aar; do
    name=$(basename "$aar" .aar); out=$t/aars/$name
    unzip -q -o "$aar" -d "$out"
    case $name in monitor-*|espresso-*) dest=$t/test-libs ;; *) dest=$t/classes ;; esac
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -f "$jar" ] || continue
        case $name in lifecycle-*|core-runtime-*) jarjar "$t/jarjar/arch.rules" "$jar" "$jar.rel"; jar=$jar.rel ;; esac
        unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ] # 11: an empty classes.jar
    done
done
for jar in "$d"/lifecycle-common-*.jar "$d"/core-common-*.jar; do
    jarjar "$t/jarjar/arch.rules" "$jar" "$t/jarjar/$(basename "$jar")"
    unzip -q -o "$t/jarjar/$(basename "$jar")" -d "$t/classes" -x 'META-INF/*'
done
