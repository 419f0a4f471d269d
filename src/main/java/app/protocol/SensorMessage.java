/*
 * Decodes three signed bytes in the order temperature, humidity, brightness, so a first byte of
 * 0xF6 reads as -10; fewer than three bytes returns false and leaves all three unchanged.
 */
package app.protocol;

public class SensorMessage extends Message {

    private int temperature;

    private int brightness;

    private int humidity;

    public boolean parse(byte[] data) {
        this.data = data;
        if (data == null || data.length < 3) {
            return false;
        }
        temperature = data[0];
        humidity = data[1];
        brightness = data[2];
        return true;
    }

    public SensorMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public int getTemperature() {
        return temperature;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getHumidity() {
        return humidity;
    }

}
