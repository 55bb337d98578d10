// Stand-in for the store's in-app billing purchase record (billing service: not rebuilt here).
package com.peldatia.android.dodolpop.billing.inapp;

public class Purchase {
}
