/*
 * Exposes one static final int constant that code uses as an Android id resource reference.
 */
package com.scwang.smart.refresh.layout.kernel;

public final class R$id {
    public static final int idResource = 2131231196;
}
