/*
 * Confirms the adoption of a pet whose type, traits and tiny flag were chosen before this screen
 * opened, and lets the player name it while a preview of the pet spins. Confirming via the button
 * or Enter in the name field first checks the kennel for a free slot; if none is free it opens the
 * kennel screen in its alternate mode and adopts nothing. Otherwise it adopts the pet, saves the
 * kennel, pushes to the backend, reloads state from the active slot, respawns the pet when a world
 * is loaded, and opens the kennel screen.
 */
package com.norvizo.gui;

import com.norvizo.Norvizo;
import com.norvizo.compat.DrawContext;
import com.norvizo.compat.Keys;
import com.norvizo.compat.PetScreen;
import com.norvizo.config.NorvizoConfig;
import com.norvizo.kennel.KennelManager;
import com.norvizo.registry.PetTrait;
import com.norvizo.registry.PetType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Adoption screen for confirming the new pet's name and traits.
 */
public class AdoptScreen extends PetScreen {

    private final PetType petType;
    private final List<PetTrait> traits;
    private final boolean tiny;

    private EditBox nameInput;
    private LivingEntity previewEntity;
    private float rotationYaw = 0f;

    public AdoptScreen(PetType petType, List<PetTrait> traits, boolean tiny) {
        super(Component.literal("Adopt " + petType.getDisplayName()));
        this.petType = petType;
        this.traits = traits;
        this.tiny = tiny;
    }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;

        // Names are limited to 20 characters and prefilled with the type's display name. The box
        // starts focused so typing and Enter go to it straight away.
        nameInput = new EditBox(font, centerX - 75, this.height / 2 + 20, 150, 18,
                Component.literal("Pet Name"));
        nameInput.setMaxLength(20);
        nameInput.setValue(petType.getDisplayName());
        nameInput.setFocused(true);
        addRenderableWidget(nameInput);

        addRenderableWidget(Button.builder(Component.literal("Adopt!"), b -> confirmAdopt())
                .bounds(centerX - 75, this.height / 2 + 48, 150, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> this.onClose())
                .bounds(centerX - 75, this.height / 2 + 72, 150, 20).build());

        // May yield null, in which case renderScreen skips the spinning preview.
        previewEntity = EntityPreviewRenderer.getPreviewEntity(petType, tiny);
    }

    private void confirmAdopt() {
        // A name that is blank after trimming falls back to the type's display name.
        String name = nameInput.getValue().trim();
        if (name.isEmpty()) name = petType.getDisplayName();
        NorvizoConfig config = Norvizo.getInstance().getConfig();
        KennelManager kennel = config.getKennelManager();

        // With no free slot, the kennel screen opens with a true flag and nothing is adopted or
        // saved.
        if (!kennel.hasEmptySlot()) {
            Minecraft.getInstance().setScreen(new KennelScreen(true));
            return;
        }

        // The order matters: the kennel is changed and saved before it is pushed, and state is
        // reloaded from the active slot before the pet is respawned.
        kennel.adoptPet(petType, name, traits, tiny);
        config.saveKennel(kennel);
        Norvizo.getInstance().getSyncManager().pushToBackend();
        Norvizo.getInstance().getStateManager().loadFromActiveSlot();
        // Respawning is only attempted when a world is loaded.
        if (Minecraft.getInstance().level != null) {
            Norvizo.getInstance().getSpawnHandler().respawnPet();
        }
        Minecraft.getInstance().setScreen(new KennelScreen());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter confirms only while the name box has focus; other keys go to the base screen.
        if (nameInput.isFocused() && event.key() == Keys.ENTER) {
            confirmAdopt();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void renderScreen(DrawContext g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0xE0101010);

        int centerX = this.width / 2;
        g.centeredText(font, Component.literal("Adopt a " + petType.getDisplayName() + "!"),
                centerX, 20, 0xFFFFFFFF);

        if (previewEntity != null) {
            // The preview advances 0.5 degrees per rendered frame, so spin speed follows frame
            // rate: at 60 frames per second it turns 30 degrees per second.
            rotationYaw += 0.5f;
            EntityPreviewRenderer.renderEntityWithRotation(g,
                    centerX - 60, 40, centerX + 60, this.height / 2 - 10,
                    35, rotationYaw, 0, previewEntity);
        }

        g.centeredText(font, Component.literal(petType.getTier().getLabel()),
                centerX, this.height / 2 - 5, petType.getTier().getColor());

        g.text(font, Component.literal("Name your pet:"),
                centerX - 75, this.height / 2 + 10, 0xFFAAAAAA);

        // The traits list starts below the Cancel button, which ends at height/2 + 92, with each
        // entry 11 px apart.
        int traitY = this.height / 2 + 98;
        g.centeredText(font, Component.literal("Traits"), centerX, traitY, 0xFF888888);
        traitY += 12;
        for (PetTrait trait : traits) {
            g.centeredText(font,
                    Component.literal(trait.getIcon() + " " + trait.getDisplayName()),
                    centerX, traitY, trait.getColor());
            traitY += 11;
        }

        if (tiny) {
            // The tiny label follows the last trait with a 5 px gap.
            g.centeredText(font, Component.literal("Tiny Mode"), centerX, traitY + 5, 0xFFFF88FF);
        }

        callSuper(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
