/*
 * Fixed recipient address and package name sent with each volunteer request.
 */
package com.peldatia.android.dodolpop.trans;

public interface TransConfigurations {
    String EMAIL_ADDRESS = "volunteer@app.example";
    String PACKAGE_NAME = "com.peldatia.android.dodolpop";
}
