/*
 * Keeps a client's pet in step with a server that opts in to this mod's custom channels.
 * Registration wires six payload types and three event-bus listeners. On login the client sends a
 * versioned HELLO, and the server's ack, routed through the mod's singleton to the live instance,
 * switches on per-tick syncing. Each client tick compares a hash of the pet state with the last
 * one sent and emits SNAPSHOT, POSITION or GOODBYE as needed. Connection state lives in instance
 * fields that logout clears, and payload handlers defer their changes to the main thread through
 * enqueueWork.
 */
package com.norvizo.network.bridge;

import com.norvizo.Norvizo;
import com.norvizo.cosmetics.CosmeticItem;
import com.norvizo.cosmetics.CosmeticType;
import com.norvizo.cosmetics.EquippedCosmetics;
import com.norvizo.registry.PetType;
import com.norvizo.render.CosmeticOffsets;
import com.norvizo.spawn.PetSpawnHandler;
import com.norvizo.state.PetStateManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Client-side compatibility bridge.
 *
 * Flow:
 *  1. On join, send HELLO (once per session).
 *  2. Receive HELLO_ACK (from bridge-aware servers) to enable sync.
 *  3. Send SNAPSHOT when the pet state changes, and at least every RESYNC_TICK_INTERVAL ticks.
 *  4. Send POSITION every POS_TICK_INTERVAL_FAST ticks while the server reports a viewer,
 *     otherwise every POS_TICK_INTERVAL_IDLE ticks.
 *  5. Send GOODBYE once the pet is gone.
 */
public final class BridgeManager {

    /**
     * Position intervals are counted in client ticks, and the counter is not reset when the rate
     * changes. So switching to idle after 3 fast ticks waits until the counter reaches 100 rather
     * than starting over.
     */
    private static final int POS_TICK_INTERVAL_FAST = 4;   // active rate — viewer confirmed
    private static final int POS_TICK_INTERVAL_IDLE = 100; // idle rate — no viewer
    /**
     * Only ticks that pass the guards in tick() count toward this, so time spent without an ack or
     * without a pet does not advance the resync.
     */
    private static final int RESYNC_TICK_INTERVAL = 600;   // force SNAPSHOT every 30s

    /**
     * optional() lets a connection proceed when the server lacks these channels, which canSend
     * later detects. "1" is the channel version string.
     */
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1").optional();
        // Server-bound payloads are only sent from this side; their handlers do nothing here.
        registrar.playToServer(BridgePayloads.HELLO_TYPE, BridgePayloads.HelloC2S.CODEC,
                (payload, context) -> {});
        registrar.playToServer(BridgePayloads.SNAPSHOT_TYPE, BridgePayloads.SnapshotC2S.CODEC,
                (payload, context) -> {});
        registrar.playToServer(BridgePayloads.POSITION_TYPE, BridgePayloads.PositionC2S.CODEC,
                (payload, context) -> {});
        registrar.playToServer(BridgePayloads.GOODBYE_TYPE, BridgePayloads.GoodbyeC2S.CODEC,
                (payload, context) -> {});
        // Server-bound replies are handled off the main thread, so enqueueWork defers the state
        // change to it. The ack's body is ignored.
        registrar.playToClient(BridgePayloads.HELLO_ACK_TYPE, BridgePayloads.HelloAckS2C.CODEC,
                (payload, context) -> context.enqueueWork(BridgeManager::routeHelloAck));
        registrar.playToClient(BridgePayloads.VIEWER_HINT_TYPE, BridgePayloads.ViewerHintS2C.CODEC,
                (payload, context) -> context.enqueueWork(() -> routeViewerHint(payload.bytes())));
    }

    // Called by the payload handlers. Routes to the live BridgeManager.
    private static void routeHelloAck() {
        // If the mod instance or its bridge manager is absent, the message is dropped and sync
        // stays off until another ack arrives.
        var inst = Norvizo.getInstance() != null
                ? Norvizo.getInstance().getBridgeManager() : null;
        if (inst != null) inst.handleHelloAck();
    }

    private static void routeViewerHint(byte[] data) {
        var inst = Norvizo.getInstance() != null
                ? Norvizo.getInstance().getBridgeManager() : null;
        if (inst != null) inst.handleViewerHint(data);
    }

    /**
     * serverAware gates all of tick(). It turns on only through a HELLO_ACK and off only at
     * logout.
     */
    private boolean serverAware      = false;
    private boolean helloSent        = false;
    private boolean hasVanillaViewer = true; // default true until server confirms none

    private int posTickCounter    = 0;
    private int resyncTickCounter = 0;
    /**
     * Zero means no snapshot has been sent. tick() uses it both to force the first snapshot after
     * an ack and to decide whether a GOODBYE is due.
     */
    private int lastSnapshotHash  = 0;

    /**
     * Each call adds a new set of three listeners to the global event bus.
     */
    public void register() {
        // Say HELLO on each world join.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> {
            // helloSent is cleared here as well as at logout, so every join tries HELLO again.
            // execute runs the attempt on the client thread.
            helloSent = false;
            Minecraft.getInstance().execute(this::trySayHello);
        });

        // Reset connection state on disconnect.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> resetConnectionState());

        // Sync pet state to the bridge server each client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> tick(Minecraft.getInstance()));
    }

    private void handleHelloAck() {
        serverAware = true;
        // Zeroing the last hash and the resync counter makes the next tick see a changed hash and
        // send a full snapshot, even if the state matches what an earlier connection had.
        lastSnapshotHash = 0;
        resyncTickCounter = 0;
        Norvizo.LOGGER.info("RevivalPets bridge: server is Norvizo-aware, enabling sync");
    }

    private void handleViewerHint(byte[] data) {
        // Only the first byte counts, and any non-zero value means a viewer is present. For
        // example, [0x01] selects the 4-tick rate, while [0x00] or an empty payload selects the
        // 100-tick rate.
        boolean newState = data.length > 0 && data[0] != 0;
        if (hasVanillaViewer != newState) {
            hasVanillaViewer = newState;
            Norvizo.LOGGER.debug("RevivalPets viewer hint -> {}", newState ? "active" : "idle");
        }
    }

    private void resetConnectionState() {
        // Restores the field defaults, including the optimistic viewer flag, so the next server
        // starts at the fast position rate until it reports otherwise.
        serverAware      = false;
        helloSent        = false;
        hasVanillaViewer = true;
        lastSnapshotHash = 0;
        posTickCounter   = 0;
        resyncTickCounter = 0;
    }

    // ── Payload send helpers ──────────────────────────────────────────────────

    /** True only when the active connection registered this payload channel. */
    private static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // hasChannel reports whether the server registered this payload type during negotiation. A
        // null connection means the client is not in a world.
        return conn != null && conn.hasChannel(type);
    }

    private static void sendToServer(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    // ── HELLO ────────────────────────────────────────────────────────────────

    private void trySayHello() {
        if (helloSent) return;
        // Returning here leaves helloSent false, so a server without the bridge never gets HELLO
        // and never acks.
        if (!canSend(BridgePayloads.HELLO_TYPE)) return;
        try {
            var w = new PacketCodec.Writer();
            // The body is a VarInt protocol version followed by a VarInt-length UTF-8 mod version
            // string.
            w.writeVarInt(BridgeProtocol.PROTOCOL_VERSION)
             .writeString(BridgeProtocol.MOD_VERSION);
            sendToServer(new BridgePayloads.HelloC2S(w.toByteArray()));
        } catch (IOException ex) {
            Norvizo.LOGGER.warn("Failed to send HELLO: {}", ex.getMessage());
            return; // do not mark as sent
        }
        helloSent = true;
    }

    // ── Main tick ────────────────────────────────────────────────────────────

    private void tick(Minecraft client) {
        if (!serverAware) return;
        // The counters below advance only after these guards pass, so the intervals count ticks
        // with a live pet.
        if (client.player == null || client.level == null) return;

        Norvizo inst = Norvizo.getInstance();
        if (inst == null) return;
        PetSpawnHandler spawnHandler = inst.getSpawnHandler();
        if (spawnHandler == null) return;
        LivingEntity pet = spawnHandler.getPetEntity();

        // GOODBYE goes out once per disappearance. It needs a prior snapshot (a non-zero hash),
        // and clearing the hash both stops repeats and forces a fresh snapshot when a pet returns.
        if (pet == null || pet.isRemoved()) {
            if (lastSnapshotHash != 0) {
                sendGoodbye();
                lastSnapshotHash = 0;
            }
            return;
        }

        // ── Auto-resync ───────────────────────────────────────────────────────
        resyncTickCounter++;
        int snapHash = computeSnapshotHash(inst);
        // With unchanged state, the counter reaches 600 on the 600th qualifying tick and the
        // snapshot is resent. Any state change sends at once and restarts the 600-tick count.
        if (snapHash != lastSnapshotHash || resyncTickCounter >= RESYNC_TICK_INTERVAL) {
            sendSnapshot(inst, pet);
            lastSnapshotHash = snapHash;
            resyncTickCounter = 0;
        }

        // ── Position ──────────────────────────────────────────────────────────
        posTickCounter++;
        // With a viewer, a position goes out on every fourth tick, about five per second at twenty
        // ticks per second. Without one, it goes out every 100th tick.
        int interval = hasVanillaViewer
                ? POS_TICK_INTERVAL_FAST   // near vanilla viewer — fast updates
                : POS_TICK_INTERVAL_IDLE;  // no viewer — slow heartbeat
        if (posTickCounter >= interval) {
            posTickCounter = 0;
            sendPosition(pet);
        }
    }

    // ── Snapshot ─────────────────────────────────────────────────────────────

    private int computeSnapshotHash(Norvizo inst) {
        // Folds the synced fields into one int with a multiply-by-31 scheme, letting int overflow
        // wrap. A missing state manager yields 0, which equals the nothing-sent marker right after
        // an ack, so that case triggers no snapshot until the resync interval.
        var sm = inst.getStateManager();
        if (sm == null) return 0;

        PetType type = sm.getPetType();
        EquippedCosmetics eq = sm.getEquippedCosmetics();

        int h = 17;
        h = 31 * h + (type != null ? type.getId().hashCode() : 0);
        h = 31 * h + (sm.getPetName() != null ? sm.getPetName().hashCode() : 0);
        h = 31 * h + (sm.getVariantId() != null ? sm.getVariantId().hashCode() : 0);
        h = 31 * h + sm.getTintColor();
        h = 31 * h + (sm.isTiny() ? 1 : 0);

        if (eq != null) {
            for (CosmeticType slot : CosmeticType.values()) {
                CosmeticItem item = eq.getEquipped(slot);
                if (item != null) {
                    // Each filled slot adds its ordinal times 1_000_003 plus the item id's hash,
                    // so the same item in slot 0 and slot 2 gives slot terms that differ by
                    // 2_000_006. Empty slots add nothing.
                    h = 31 * h + (slot.ordinal() * 1_000_003) + item.id().hashCode();
                }
            }
        }
        return h;
    }

    /**
     * The wire order is: pet type id, name (falling back to the type's display name), variant
     * presence flag and variant, tint int, tiny flag, a constant true, a VarInt slot count, the
     * per-slot entries, then a constant false. Nothing is sent without a state manager or pet
     * type.
     */
    private void sendSnapshot(Norvizo inst, LivingEntity pet) {
        var sm = inst.getStateManager();
        if (sm == null) return;
        PetType type = sm.getPetType();
        if (type == null) return;

        try {
            var w = new PacketCodec.Writer();
            w.writeString(type.getId());
            w.writeString(sm.getPetName() != null ? sm.getPetName() : type.getDisplayName());

            String variant = sm.getVariantId();
            w.writeBool(variant != null);
            if (variant != null) w.writeString(variant);

            w.writeInt(sm.getTintColor());
            w.writeBool(sm.isTiny());
            w.writeBool(true);

            EquippedCosmetics eq = sm.getEquippedCosmetics();

            // Slots are collected first because the count must be written before the entries. Enum
            // order fixes the entry order.
            List<CosmeticType> equippedSlots = new ArrayList<>();
            if (eq != null) {
                for (CosmeticType slot : CosmeticType.values()) {
                    if (eq.getEquipped(slot) != null) {
                        equippedSlots.add(slot);
                    }
                }
            }
            w.writeVarInt(equippedSlots.size());

            for (CosmeticType slot : equippedSlots) {
                CosmeticItem item = eq.getEquipped(slot);
                CosmeticOffsets.SlotOffset off = CosmeticOffsets.getSlotOffset(pet, slot);
                CosmeticOffsets.PetOffsets petOff = CosmeticOffsets.getOffsets(pet);
                float bbHeight = pet.getBbHeight();
                float bonePivotY, bonePivotZ;
                // Picks a vertical anchor per bone from the bounding-box height. Only head uses
                // the per-pet pivot, and unknown bones fall back to half height.
                switch (slot.getAttachBone()) {
                    case "head" -> {
                        bonePivotY = bbHeight + (petOff != null ? petOff.headPivot().pivotY() : 0);
                        bonePivotZ = petOff != null ? petOff.headPivot().pivotZ() : 0;
                    }
                    case "body"       -> { bonePivotY = bbHeight * 0.55f; bonePivotZ = 0; }
                    case "feet"       -> { bonePivotY = 0.05f * 1.00f;    bonePivotZ = 0; }
                    case "right_hand" -> { bonePivotY = bbHeight * 0.50f; bonePivotZ = 0; }
                    default           -> { bonePivotY = bbHeight * 0.50f; bonePivotZ = 0; }
                }
                float bodyX     = off.x();
                // The slot's y offset is subtracted from the anchor. Example: bbHeight 0.8 on a
                // body slot gives an anchor of 0.44, and an offset y of 0.1 makes bodyY 0.34.
                float bodyY     = bonePivotY - off.y();
                float bodyZ     = bonePivotZ + off.z();
                float bodyScale = off.scaleW();
                // Each entry is the lowercased enum constant name, item id, x, y, z, scale as
                // floats, and the item color as an int.
                w.writeString(slot.name().toLowerCase())
                 .writeString(item.id())
                 .writeFloat(bodyX)
                 .writeFloat(bodyY)
                 .writeFloat(bodyZ)
                 .writeFloat(bodyScale)
                 .writeInt(item.color());
            }

            w.writeBool(false);

            sendToServer(new BridgePayloads.SnapshotC2S(w.toByteArray()));
        } catch (IOException ex) {
            Norvizo.LOGGER.warn("Failed to encode SNAPSHOT: {}", ex.getMessage());
        }
    }

    private void sendPosition(LivingEntity pet) {
        try {
            var w = new PacketCodec.Writer();
            // The body is a fixed 32 bytes: three big-endian doubles for x, y and z, then yaw and
            // pitch as floats.
            w.writeDouble(pet.getX())
             .writeDouble(pet.getY())
             .writeDouble(pet.getZ())
             .writeFloat(pet.getYRot())
             .writeFloat(pet.getXRot());
            sendToServer(new BridgePayloads.PositionC2S(w.toByteArray()));
        } catch (IOException ex) {
            Norvizo.LOGGER.warn("Failed to encode POSITION: {}", ex.getMessage());
        }
    }

    private void sendGoodbye() {
        // GOODBYE carries an empty body, so the payload type alone is the signal.
        sendToServer(new BridgePayloads.GoodbyeC2S(new byte[0]));
    }
}
