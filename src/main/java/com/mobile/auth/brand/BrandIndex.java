/*
 * Reads the device brand from Build.BRAND, classifies it case-insensitively as Samsung, Huawei or
 * unknown, and converts that into a numeric index.
 */
package com.mobile.auth.brand;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public class BrandIndex {
    public enum Vendor {
        UNKNOWN,
        SAMSUNG,
        HUAWEI
    }

    /**
     * Package-private; for example, a brand of "huawei" yields 0 and "Pixel" yields -1.
     */
    static int getBrandIndex() {
        return toIndex(detectVendor());
    }

    // HUAWEI maps to 0, SAMSUNG to 1, any other vendor to -1
    private static int toIndex(Vendor vendor) {
        int index = -1;
        switch (vendor) {
            case SAMSUNG:
                index = 1;
                break;
            case HUAWEI:
                index = 0;
                break;
            default:
                break;
        }
        return index;
    }

    private static Vendor detectVendor() {
        String brand = Build.BRAND;
        // The case-insensitive match means "Samsung" and "SAMSUNG" both count.
        if (brand.equalsIgnoreCase("samsung")) {
            return Vendor.SAMSUNG;
        }
        return brand.equalsIgnoreCase("Huawei") ? Vendor.HUAWEI : Vendor.UNKNOWN;
    }
}
