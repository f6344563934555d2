/*
 * Holds two public constants: a sticker pack SKU string and its integer request code.
 */
package com.mirivo.vending.util;

public class StickerPackVendingInfo {
    public static final String SKU_STICKER_PACK_1 = "sticker.pack.1";

    public static final int RC_REQUEST_STICKER_PACK_1 = 1;
}
