/* Stand-in for the host class com.geckolib.cache.model.BakedGeoModel: only what the mod calls. */
package com.geckolib.cache.model;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
