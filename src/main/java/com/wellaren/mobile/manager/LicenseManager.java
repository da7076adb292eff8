/*
 * Premium means the configured package name is installed. A null or blank name returns false
 * without asking PackageManager, and a NameNotFoundException from the lookup also returns false.
 */
package com.wellaren.mobile.manager;

import android.content.pm.PackageManager;

import com.wellaren.mobile.context.ApplicationContext;

/**
 * Checks the pro licence: the licence package named by the config must be installed.
 */
public final class LicenseManager {
    private final ApplicationContext context;

    public LicenseManager(ApplicationContext context) {
        this.context = context;
    }

    public boolean isPremium() {
        String licensePackage = context.config.getProLicensePackageName();
        if (licensePackage == null || licensePackage.trim().length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(licensePackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
