/*
 * Exposes one static final int constant that code uses as an Android string resource reference.
 */
package com.scwang.smart.refresh.layout.kernel;

public final class R$string {
    public static final int stringResource = 2131624395;
}
