// Stand-in for Weather2's StormObject: the public fields this mod reads, and the intensity /rr w2 storm writes.
package weather2.weathersystem.storm;

import net.minecraft.world.phys.Vec3;

public class StormObject {
    public Vec3 pos;
    public boolean attrib_precipitation;
    public boolean isDead;
    public int levelCurIntensityStage;
    public float levelCurStagesIntensity;
    public float intensity;

    public StormObject(Vec3 pos, int stage) {
        this.pos = pos;
        this.levelCurIntensityStage = stage;
        this.levelCurStagesIntensity = 0.5f;
        this.attrib_precipitation = true;
        this.intensity = Math.min(1f, stage / 4f);
    }
}
