// Stand-in for Cloth Config's ConfigEntryBuilder (the four entry kinds this mod uses).
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(Component fieldName, boolean value) {
        return new FieldBuilder<>(fieldName, value);
    }

    /**
     * The enum class is ignored here, whereas Cloth Config uses it to cycle through the constants.
     */
    public <T extends Enum<?>> FieldBuilder<T> startEnumSelector(Component fieldName, Class<T> type, T value) {
        return new FieldBuilder<>(fieldName, value);
    }

    public FieldBuilder<List<String>> startStrList(Component fieldName, List<String> value) {
        return new FieldBuilder<>(fieldName, value);
    }

    public FieldBuilder<String> startStrField(Component fieldName, String value) {
        return new FieldBuilder<>(fieldName, value);
    }
}
