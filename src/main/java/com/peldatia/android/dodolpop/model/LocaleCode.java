/*
 * Lists three two-letter locale codes as enum constants.
 */
package com.peldatia.android.dodolpop.model;

public enum LocaleCode {
    KR, US, JP
}
