// Stand-in for Weather2's ConfigMisc: only the overcast switch this mod reads and writes.
package weather2.config;

public class ConfigMisc {
    public static boolean overcastMode = false;
}
