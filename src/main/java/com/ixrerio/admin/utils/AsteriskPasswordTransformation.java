/*
 * Masks password text with a CharSequence that keeps the source's length but returns an asterisk
 * at every index.
 */
package com.ixrerio.admin.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Password transformation that shows every character as '*'.
 */
public class AsteriskPasswordTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    private static class PasswordCharSequence implements CharSequence {
        private final CharSequence source;

        PasswordCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            // The length matches the source, so cursor and selection positions line up with the
            // real text.
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Sub-sequences stay masked as well.
            return new PasswordCharSequence(source.subSequence(start, end));
        }
    }
}
