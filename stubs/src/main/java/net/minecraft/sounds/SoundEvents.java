// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** UI_BUTTON_CLICK */
    public static final Holder<SoundEvent> f_12490_ =
            Holder.direct(new SoundEvent(new ResourceLocation("ui.button.click")));

    private SoundEvents() {}
}
