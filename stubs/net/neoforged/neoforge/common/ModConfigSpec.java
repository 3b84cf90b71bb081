// Stand-in for NeoForge's config spec: values with defaults, ranges and validators, kept in a TOML file
// through night-config. Loading resets missing and invalid values to their defaults and writes them back.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedFileConfig config;

    private ModConfigSpec() {}

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Reads the file, resets each missing or invalid value to its default and writes the file back. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        config.load();
        for (ConfigValue<?> value : values) {
            // Any value that fails its check goes back to the default, including a number only
            // just out of range, whereas NeoForge clamps such a number to the nearer bound.
            if (!value.validator.test(config.get(value.path))) config.set(value.path, value.defaultValue);
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        config.save();
    }

    public void save() {
        config.save();
    }

    public static final class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> path = new ArrayList<>();
        private String comment;
        private String translation;

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String key) {
            this.translation = key;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, v -> v instanceof Boolean);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(), name, defaultValue, validator);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue, Predicate<Object> validator) {
            value.spec = spec;
            value.path = String.join(".", path) + (path.isEmpty() ? "" : ".") + name;
            value.defaultValue = defaultValue;
            value.validator = validator;
            value.comment = comment;
            value.translationKey = translation;
            comment = null;
            translation = null;
            spec.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        ModConfigSpec spec;
        String path;
        T defaultValue;
        Predicate<Object> validator;
        String comment;
        String translationKey;

        public T get() {
            // Before load() this throws a NullPointerException, while NeoForge throws an
            // IllegalStateException saying the config is not loaded yet.
            return spec.config.get(path);
        }

        public void set(T value) {
            spec.config.set(path, value);
        }

        public String getTranslationKey() {
            return translationKey;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {}

    public static final class IntValue extends ConfigValue<Integer> {}

    public static final class DoubleValue extends ConfigValue<Double> {}
}
