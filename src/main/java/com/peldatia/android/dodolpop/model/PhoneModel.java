/*
 * Declares a flat set of string constants, one per named device, with no methods or state. Each
 * value is either a coded identifier such as "SHW-M100" or a spelled-out name such as "Nexus 4".
 */
package com.peldatia.android.dodolpop.model;

/**
 * As interface fields, every constant is implicitly public, static and final, so it can be read as
 * PhoneModel.NAME. The values are compile-time constants, so the compiler copies them into the
 * code that uses them.
 */
public interface PhoneModel {
	/**
	 * Entries are grouped loosely by name rather than sorted by value, and no two constants share
	 * a value, so mapping a string back to its name is unambiguous.
	 */
	String GALAXY_A 		= "SHW-M100";
	String GALAXY_S 		= "SHW-M110";
    String GALAXY_K         = "SHW-M130";
	String GALAXY_ACE		= "SHW-M240";
	String GALAXY_S2		= "SHW-M250";
	String GALAXY_S2_LTE 	= "SHV-E110";
	String GALAXY_S2_HD_LTE	= "SHV-E120";
	String GALAXY_GRAND     = "SHV-E270";
    String GALAXY_POP       = "SHV-E220";
	String GALAXY_S3_3G		= "GT-I9300";
	String GALAXY_S3_3G_KR 	= "SHW-M440";
	String GALAXY_S3_KR 	= "SHV-E210";
	String GALAXY_S4       = "GT-I9505";
    String GALAXY_S4_KR    = "SHV-E300";
    String GALAXY_S_DUOS   = "GT-S7562";
    String GALAXY_M_STYLE  = "SHW-M340";
    String GALAXY_R_STYLE  = "SHV-E170";
	String GALAXY_NOTE    	= "SHV-E160";
    String GALAXY_NOTE_2   = "SHV-E250";
	String GALAXY_NOTE_3  	= "SM-N900";
    String GALAXY_HOPPIN   = "SHW-M190";
    String OPTIMUS_G = "LG-F180";
    String LG_VU_3 = "LG-F300";
    String LG_G2 = "LG-F320";
	/**
	 * These values are full names containing spaces rather than short codes, so any comparison
	 * must match the whole text, spaces and case included.
	 */
	String NEXUS_S 		 = "Nexus S";
	String GALAXY_NEXUS     = "Galaxy Nexus";
	String NEXUS_4          = "Nexus 4";
    String OPTIMUS_G_PRO    = "LG-F240";
    String MIRACH_A         = "IM-A750";
    String DESIRE_HD = "HTC Desire HD A9191";
    String INCREDIBLE_S = "HTC Incredible S S710e";
    String ONE_SV = "HTC One SV";
    String SENSATION_XL = "HTC-X315";
    String VEGA_XPRESS = "IM-A710";
    String VEGA_RACER = "IM-A760";
    String VEGA_NO5 = "IM-T100";
    String VEGA_R3 = "IM-A850";
    String VEGA_RACER_2 = "IM-A830";
    String VEGA_NO6 = "IM-A860";
    String VEGA_IRON = "IM-A870";
    String VEGA_S5 = "IM-A840";
    String VEGA_RACER_L = "IM-A780";
    String VEGA_RACER_K1 = "IM-A770";
    String VEGA_RACER_K2 = "IM-A775";
    String W_WYNN = "SK-S150";
    String OPTIMUS_GK = "LG-F220";
    String OPTIMUS_VU = "LG-F100";
    String OPTIMUS_VU_2 = "LG-F200";
    String OPTIMUS_LTE = "LG-?U640";
    String OPTIMUS_LTE_TAG = "LG-F120";
    String OPTIMUS_2X = "LG-?U660";
    String OPTIMUS_L5_2 = "LG-E450";
    String OPTIMUS_L3_2_DUAL = "LG-E435";
	String OPTIMUS_LTE_2		   = "LG-F160";
	String OPTIMUS_LTE_3          = "LG-F260";
	String OPTIMUS_ONE        = "LG-?U370";
	String OPTIMUS_3D           = "LG-P920";
	String OPTIMUS_3D_KR   = "LG-?U760";
	String OPTIMUS_EX            = "LG-?U880";
	String OPTIMUS_3D_CUBE       = "LG-?U870";
	String PRADA_30           = "LG-?U540";
    String XPERIA_ARC = "LT15i";
    String XPERIA_RAY = "ST18i";
}
