// Stand-in for NeoForge's ModConfigSpec: typed values with defaults and ranges, read from a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file if it exists; a missing key, a wrong type or a value out of range gives the default. */
    public void load(Path file) throws java.io.IOException {
        // The file is never written here; the framework also writes defaults and corrections back
        // to it.
        Config config = Config.inMemory();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            }
        }
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comments are dropped here; the real builder attaches them to the next value in the file.
         */
        public Builder comment(String... comment) { return this; }

        public DoubleValue defineInRange(String path, double def, double min, double max) {
            return add(new DoubleValue(path, def, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public IntValue defineInRange(String path, int def, int min, int max) {
            return add(new IntValue(path, def, raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null));
        }

        public BooleanValue define(String path, boolean def) {
            return add(new BooleanValue(path, def, raw -> raw instanceof Boolean b ? b : null));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E def) {
            return add(new EnumValue<>(path, def, raw -> {
                for (E constant : def.getDeclaringClass().getEnumConstants()) {
                    // Matches the exact constant name here; the real spec by default ignores case.
                    if (constant.name().equals(raw)) return constant;
                }
                return null;
            }));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T def;
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(String path, T def, Function<Object, T> reader) {
            this.path = path;
            this.def = def;
            this.reader = reader;
        }

        void load(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read == null ? def : read;
        }

        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double def, Function<Object, Double> reader) { super(path, def, reader); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer def, Function<Object, Integer> reader) { super(path, def, reader); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean def, Function<Object, Boolean> reader) { super(path, def, reader); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E def, Function<Object, E> reader) { super(path, def, reader); }
    }
}
