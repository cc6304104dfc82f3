package app.media.extractor;

/**
 * Immutable value; equality compares both time and position.
 */
public final class SeekPoint {


    /** A seek point at time and position zero. */
    public static final SeekPoint START = new SeekPoint(0, 0);

    /** Time of the seek point, in microseconds. */
    public final long timeUs;
    /** Position of the seek point. */
    public final long position;

    /**
     * @param timeUs Time of the seek point, in microseconds.
     * @param position Position of the seek point.
     */
    public SeekPoint(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SeekPoint other = (SeekPoint) obj;
        return timeUs == other.timeUs && position == other.position;
    }

    @Override
    public int hashCode() {
        // Both longs are cut to int. Equal points hash equally, but points that differ only above
        // bit 31 collide.
        return (((int) timeUs) * 31) + (int) position;
    }

    @Override
    public String toString() {
        return "[timeUs=" + timeUs + ", position=" + position + "]";
    }

}
