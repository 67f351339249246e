/*
 * Lists vanilla entity types under one class, so Norvizo code refers to them through a single
 * place. Each field is a static final copy of the matching EntityType constant, read once when
 * this class initializes. The class can't be instantiated and holds no other state.
 */
package com.norvizo.compat;

import net.minecraft.world.entity.EntityType;

/**
 * Direct references to vanilla entity types.
 */
public final class VanillaTypes {

    private VanillaTypes() {}

    /**
     * The wildcard type lets entity types with different entity classes share one declared field
     * type.
     */
    public static final EntityType<?> ALLAY        = EntityType.ALLAY;
    public static final EntityType<?> ARMADILLO    = EntityType.ARMADILLO;
    public static final EntityType<?> AXOLOTL      = EntityType.AXOLOTL;
    public static final EntityType<?> BAT          = EntityType.BAT;
    public static final EntityType<?> BEE          = EntityType.BEE;
    public static final EntityType<?> CAMEL        = EntityType.CAMEL;
    public static final EntityType<?> CAT          = EntityType.CAT;
    public static final EntityType<?> CHICKEN      = EntityType.CHICKEN;
    public static final EntityType<?> COW          = EntityType.COW;
    public static final EntityType<?> DOLPHIN      = EntityType.DOLPHIN;
    public static final EntityType<?> FOX          = EntityType.FOX;
    public static final EntityType<?> FROG         = EntityType.FROG;
    public static final EntityType<?> GOAT         = EntityType.GOAT;
    public static final EntityType<?> HORSE        = EntityType.HORSE;
    public static final EntityType<?> IRON_GOLEM   = EntityType.IRON_GOLEM;
    public static final EntityType<?> LLAMA        = EntityType.LLAMA;
    public static final EntityType<?> OCELOT       = EntityType.OCELOT;
    public static final EntityType<?> PANDA        = EntityType.PANDA;
    public static final EntityType<?> PARROT       = EntityType.PARROT;
    public static final EntityType<?> PIG          = EntityType.PIG;
    public static final EntityType<?> POLAR_BEAR   = EntityType.POLAR_BEAR;
    public static final EntityType<?> RABBIT       = EntityType.RABBIT;
    public static final EntityType<?> SHEEP        = EntityType.SHEEP;
    public static final EntityType<?> SLIME        = EntityType.SLIME;
    public static final EntityType<?> SNIFFER      = EntityType.SNIFFER;
    public static final EntityType<?> SNOW_GOLEM   = EntityType.SNOW_GOLEM;
    public static final EntityType<?> STRIDER      = EntityType.STRIDER;
    public static final EntityType<?> TURTLE       = EntityType.TURTLE;
    public static final EntityType<?> WOLF         = EntityType.WOLF;
}
