/* Stand-in for the host class com.geckolib.model.GeoModel: only what the mod calls. */
package com.geckolib.model;

public class GeoModel {
}
