// Stand-in for Weather2's server-side WeatherManager.
package weather2.weathersystem;

public class WeatherManagerServer extends WeatherManager {
}
