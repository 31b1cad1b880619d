// Stand-in for a type of the ad mediation service that ads.listeners names: a plain class.
package com.ironsource.sdk.WPAD;

public class b_2 {
}
