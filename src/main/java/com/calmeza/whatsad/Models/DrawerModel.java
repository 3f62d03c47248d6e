/*
 * Holds a drawer entry's name and int image in public fields.
 */
package com.calmeza.whatsad.Models;

public class DrawerModel {

    public String drawerName;
    public int drawerImage;
}
