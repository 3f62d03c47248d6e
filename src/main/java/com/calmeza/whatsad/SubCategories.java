package com.calmeza.whatsad;

/**
 * A sub-category entry of a browse screen.
 */
public class SubCategories {
}
