/* Stand-in for the host class com.geckolib.cache.model.GeoBone: only what the mod calls. */
package com.geckolib.cache.model;

import java.util.List;

public record GeoBone(String name, List<GeoBone> children) {
}
