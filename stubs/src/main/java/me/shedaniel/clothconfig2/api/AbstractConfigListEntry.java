// Stand-in for Cloth Config's config entries: an editable value applied only by save().
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Concrete here, holding the value itself; in Cloth Config this class is abstract.
 */
public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final T defaultValue;
    private final Component tooltip;
    private final Consumer<T> saveConsumer;
    private T value;

    public AbstractConfigListEntry(Component fieldName, T value, T defaultValue, Component tooltip, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.tooltip = tooltip;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public Component getTooltip() {
        return tooltip;
    }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
