/*
 * Holds one key; toString wraps it as ["key"], so abc gives ["abc"].
 */
package com.solvotra.tea.entity;

public class UploadImgEntity {

    @Override
    public String toString() {
        return "[\""+ key + "\"]";
    }

    public String key;
}
