/*
 * Holds optional width, height and frameRate limits, each a whole number between 0 and
 * 9007199254740991 inclusive. It starts empty, is filled through chained setters or the
 * package-private constructor, and toMap emits only the values that are set. Both ways of setting
 * a value apply the same range check.
 */
package org.openqa.selenium.bidi.protocol.browsingcontext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

@Beta
@ApiStatus.Internal
public class MediaTrackConstraints {
    private Optional<Long> width;
    private Optional<Long> height;
    private Optional<Long> frameRate;

    /**
     * Starts with all three limits unset, so toMap returns an empty map until a setter is called.
     */
    public MediaTrackConstraints() {
        this.width = Optional.empty();
        this.height = Optional.empty();
        this.frameRate = Optional.empty();
    }

    /**
     * Validates each limit, then stores it in turn. A null Optional is stored as empty. An
     * out-of-range width throws before height or frameRate are checked.
     */
    MediaTrackConstraints(
      Optional<Long> width,
      Optional<Long> height,
      Optional<Long> frameRate
    ) {
        if (width != null && width.isPresent() && (width.get() < 0 || width.get() > 9007199254740991L)) {
            throw new BiDiException("width must be >= 0 and <= 9007199254740991, got: " + width.get());
        }
        this.width = width != null ? width : Optional.empty();
        if (height != null && height.isPresent() && (height.get() < 0 || height.get() > 9007199254740991L)) {
            throw new BiDiException("height must be >= 0 and <= 9007199254740991, got: " + height.get());
        }
        this.height = height != null ? height : Optional.empty();
        if (frameRate != null && frameRate.isPresent() && (frameRate.get() < 0 || frameRate.get() > 9007199254740991L)) {
            throw new BiDiException("frameRate must be >= 0 and <= 9007199254740991, got: " + frameRate.get());
        }
        this.frameRate = frameRate != null ? frameRate : Optional.empty();
    }

    /**
     * Null clears the width. A value such as -1 throws BiDiException and leaves the previous width
     * in place.
     */
    public MediaTrackConstraints setWidth(Long width) {
        if (width != null && (width < 0 || width > 9007199254740991L)) {
            throw new BiDiException("width must be >= 0 and <= 9007199254740991, got: " + width);
        }
        this.width = Optional.ofNullable(width);
        return this;
    }

    public MediaTrackConstraints setHeight(Long height) {
        if (height != null && (height < 0 || height > 9007199254740991L)) {
            throw new BiDiException("height must be >= 0 and <= 9007199254740991, got: " + height);
        }
        this.height = Optional.ofNullable(height);
        return this;
    }

    public MediaTrackConstraints setFrameRate(Long frameRate) {
        if (frameRate != null && (frameRate < 0 || frameRate > 9007199254740991L)) {
            throw new BiDiException("frameRate must be >= 0 and <= 9007199254740991, got: " + frameRate);
        }
        this.frameRate = Optional.ofNullable(frameRate);
        return this;
    }

    public Optional<Long> getWidth() {
        return width;
    }

    public Optional<Long> getHeight() {
        return height;
    }

    public Optional<Long> getFrameRate() {
        return frameRate;
    }

    /**
     * Only the limits that are set appear, in the order width, height, frameRate. For example,
     * setWidth(1280L).setFrameRate(30L) gives {width=1280, frameRate=30}. The returned map cannot
     * be modified.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        this.width.ifPresent(v -> map.put("width", v));
        this.height.ifPresent(v -> map.put("height", v));
        this.frameRate.ifPresent(v -> map.put("frameRate", v));
        return Collections.unmodifiableMap(map);
    }
}
