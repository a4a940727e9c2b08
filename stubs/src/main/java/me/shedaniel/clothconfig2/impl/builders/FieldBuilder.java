// Stand-in for Cloth Config's entry builders, one generic class for every value type.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/**
 * Cloth Config's FieldBuilder is abstract; build() here gives a plain value holder, not an entry
 * widget.
 */
public class FieldBuilder<T> {
    private final Component fieldName;
    private final T value;
    private T defaultValue;
    private Component tooltip;
    private Consumer<T> saveConsumer;

    public FieldBuilder(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setTooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, tooltip, saveConsumer);
    }
}
