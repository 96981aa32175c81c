package org.openqa.selenium.bidi.protocol.emulation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;
import org.openqa.selenium.bidi.ConverterFunctions;
import org.openqa.selenium.json.Json;
import org.openqa.selenium.json.TypeToken;

/**
 * Representation of the media features to emulate.
 */
@Beta
@ApiStatus.Internal
public class MediaFeatures {

  /**
   * Every feature is stored as a pair: the Optional holds the value and the boolean that follows
   * records whether a caller touched it. The pair gives toMap three wire states. A false flag
   * leaves the key out. A true flag with an empty Optional sends the key with a null value. A true
   * flag with a present Optional sends that value. Any new feature needs both fields; otherwise
   * "leave the key out" and "send null" cannot be told apart.
   */
  private Optional<AnyHover> anyHover;
  private boolean anyHoverSet;
  private Optional<AnyPointer> anyPointer;
  private boolean anyPointerSet;
  private Optional<Long> color;
  private boolean colorSet;
  private Optional<ColorGamut> colorGamut;
  private boolean colorGamutSet;
  private Optional<Long> colorIndex;
  private boolean colorIndexSet;
  private Optional<DisplayMode> displayMode;
  private boolean displayModeSet;
  private Optional<DynamicRange> dynamicRange;
  private boolean dynamicRangeSet;
  private Optional<EnvironmentBlending> environmentBlending;
  private boolean environmentBlendingSet;
  private Optional<ForcedColors> forcedColors;
  private boolean forcedColorsSet;
  private Optional<Grid> grid;
  private boolean gridSet;
  private Optional<Long> horizontalViewportSegments;
  private boolean horizontalViewportSegmentsSet;
  private Optional<Hover> hover;
  private boolean hoverSet;
  private Optional<InvertedColors> invertedColors;
  private boolean invertedColorsSet;
  private Optional<Long> monochrome;
  private boolean monochromeSet;
  private Optional<NavControls> navControls;
  private boolean navControlsSet;
  private Optional<OverflowBlock> overflowBlock;
  private boolean overflowBlockSet;
  private Optional<OverflowInline> overflowInline;
  private boolean overflowInlineSet;
  private Optional<Pointer> pointer;
  private boolean pointerSet;
  private Optional<PrefersColorScheme> prefersColorScheme;
  private boolean prefersColorSchemeSet;
  private Optional<PrefersContrast> prefersContrast;
  private boolean prefersContrastSet;
  private Optional<PrefersReducedData> prefersReducedData;
  private boolean prefersReducedDataSet;
  private Optional<PrefersReducedMotion> prefersReducedMotion;
  private boolean prefersReducedMotionSet;
  private Optional<PrefersReducedTransparency> prefersReducedTransparency;
  private boolean prefersReducedTransparencySet;
  private Optional<Scan> scan;
  private boolean scanSet;
  private Optional<Scripting> scripting;
  private boolean scriptingSet;
  private Optional<Update> update;
  private boolean updateSet;
  private Optional<Long> verticalViewportSegments;
  private boolean verticalViewportSegmentsSet;
  private Optional<VideoColorGamut> videoColorGamut;
  private boolean videoColorGamutSet;
  private Optional<VideoDynamicRange> videoDynamicRange;
  private boolean videoDynamicRangeSet;

  /**
   * Every feature starts empty and every flag keeps its default of false, so toMap on a fresh
   * instance returns an empty map. The Optionals are assigned here so that the getters never
   * return null.
   */
  public MediaFeatures() {
    anyHover = Optional.empty();
    anyPointer = Optional.empty();
    color = Optional.empty();
    colorGamut = Optional.empty();
    colorIndex = Optional.empty();
    displayMode = Optional.empty();
    dynamicRange = Optional.empty();
    environmentBlending = Optional.empty();
    forcedColors = Optional.empty();
    grid = Optional.empty();
    horizontalViewportSegments = Optional.empty();
    hover = Optional.empty();
    invertedColors = Optional.empty();
    monochrome = Optional.empty();
    navControls = Optional.empty();
    overflowBlock = Optional.empty();
    overflowInline = Optional.empty();
    pointer = Optional.empty();
    prefersColorScheme = Optional.empty();
    prefersContrast = Optional.empty();
    prefersReducedData = Optional.empty();
    prefersReducedMotion = Optional.empty();
    prefersReducedTransparency = Optional.empty();
    scan = Optional.empty();
    scripting = Optional.empty();
    update = Optional.empty();
    verticalViewportSegments = Optional.empty();
    videoColorGamut = Optional.empty();
    videoDynamicRange = Optional.empty();
  }

  /**
   * Creates a new MediaFeatures instance with the given values.
   *
   * @param anyHover media feature any-hover.
   * @param anyPointer media feature any-pointer.
   * @param color media feature color.
   * @param colorGamut media feature color-gamut.
   * @param colorIndex media feature color-index.
   * @param displayMode media feature display-mode.
   * @param dynamicRange media feature dynamic-range.
   * @param environmentBlending media feature environment-blending.
   * @param forcedColors media feature forced-colors.
   * @param grid media feature grid.
   * @param horizontalViewportSegments media feature horizontal-viewport-segments.
   * @param hover media feature hover.
   * @param invertedColors media feature inverted-colors.
   * @param monochrome media feature monochrome.
   * @param navControls media feature nav-controls.
   * @param overflowBlock media feature overflow-block.
   * @param overflowInline media feature overflow-inline.
   * @param pointer media feature pointer.
   * @param prefersColorScheme media feature prefers-color-scheme.
   * @param prefersContrast media feature prefers-contrast.
   * @param prefersReducedData media feature prefers-reduced-data.
   * @param prefersReducedMotion media feature prefers-reduced-motion.
   * @param prefersReducedTransparency media feature prefers-reduced-transparency.
   * @param scan media feature scan.
   * @param scripting media feature scripting.
   * @param update media feature update.
   * @param verticalViewportSegments media feature vertical-viewport-segments.
   * @param videoColorGamut media feature video-color-gamut.
   * @param videoDynamicRange media feature video-dynamic-range.
   */
  MediaFeatures(
    Optional<AnyHover> anyHover,
    Optional<AnyPointer> anyPointer,
    Optional<Long> color,
    Optional<ColorGamut> colorGamut,
    Optional<Long> colorIndex,
    Optional<DisplayMode> displayMode,
    Optional<DynamicRange> dynamicRange,
    Optional<EnvironmentBlending> environmentBlending,
    Optional<ForcedColors> forcedColors,
    Optional<Grid> grid,
    Optional<Long> horizontalViewportSegments,
    Optional<Hover> hover,
    Optional<InvertedColors> invertedColors,
    Optional<Long> monochrome,
    Optional<NavControls> navControls,
    Optional<OverflowBlock> overflowBlock,
    Optional<OverflowInline> overflowInline,
    Optional<Pointer> pointer,
    Optional<PrefersColorScheme> prefersColorScheme,
    Optional<PrefersContrast> prefersContrast,
    Optional<PrefersReducedData> prefersReducedData,
    Optional<PrefersReducedMotion> prefersReducedMotion,
    Optional<PrefersReducedTransparency> prefersReducedTransparency,
    Optional<Scan> scan,
    Optional<Scripting> scripting,
    Optional<Update> update,
    Optional<Long> verticalViewportSegments,
    Optional<VideoColorGamut> videoColorGamut,
    Optional<VideoDynamicRange> videoDynamicRange
  ) {
    // A null Optional is treated like an empty one, so no field is ever null. The flag is derived
    // from presence, not from whether an argument was passed. This constructor therefore cannot
    // produce the "set to null" state: a null or empty argument always keeps that key out of
    // toMap.
    this.anyHover = anyHover != null ? anyHover : Optional.empty();
    this.anyHoverSet = this.anyHover.isPresent();
    this.anyPointer = anyPointer != null ? anyPointer : Optional.empty();
    this.anyPointerSet = this.anyPointer.isPresent();
    // Only a present value is range-checked. Null and empty skip the check and reach the
    // assignment below, where null becomes empty.
    if (color != null && color.isPresent()) {
      // 9007199254740991 is 2^53 − 1, the largest integer a double holds exactly, so any accepted
      // value keeps its exact value if it passes through a JSON number read as a double. The check
      // runs before any field is assigned, so a rejected value stops construction with a
      // BiDiException. For example, -1 and 9007199254740992 throw, while 0 and 9007199254740991
      // pass.
      if (color.get() < 0 || color.get() > 9007199254740991L) {
        throw new BiDiException("color must be >= 0 and <= 9007199254740991, got: " + color.get());
      }
    }
    this.color = color != null ? color : Optional.empty();
    this.colorSet = this.color.isPresent();
    this.colorGamut = colorGamut != null ? colorGamut : Optional.empty();
    this.colorGamutSet = this.colorGamut.isPresent();
    // Same range and same order as the color check: validate first, assign after.
    if (colorIndex != null && colorIndex.isPresent()) {
      if (colorIndex.get() < 0 || colorIndex.get() > 9007199254740991L) {
        throw new BiDiException("color-index must be >= 0 and <= 9007199254740991, got: " + colorIndex.get());
      }
    }
    this.colorIndex = colorIndex != null ? colorIndex : Optional.empty();
    this.colorIndexSet = this.colorIndex.isPresent();
    this.displayMode = displayMode != null ? displayMode : Optional.empty();
    this.displayModeSet = this.displayMode.isPresent();
    this.dynamicRange = dynamicRange != null ? dynamicRange : Optional.empty();
    this.dynamicRangeSet = this.dynamicRange.isPresent();
    this.environmentBlending = environmentBlending != null ? environmentBlending : Optional.empty();
    this.environmentBlendingSet = this.environmentBlending.isPresent();
    this.forcedColors = forcedColors != null ? forcedColors : Optional.empty();
    this.forcedColorsSet = this.forcedColors.isPresent();
    this.grid = grid != null ? grid : Optional.empty();
    this.gridSet = this.grid.isPresent();
    // Same range and same order as the color check: validate first, assign after.
    if (horizontalViewportSegments != null && horizontalViewportSegments.isPresent()) {
      if (horizontalViewportSegments.get() < 0 || horizontalViewportSegments.get() > 9007199254740991L) {
        throw new BiDiException("horizontal-viewport-segments must be >= 0 and <= 9007199254740991, got: " + horizontalViewportSegments.get());
      }
    }
    this.horizontalViewportSegments = horizontalViewportSegments != null ? horizontalViewportSegments : Optional.empty();
    this.horizontalViewportSegmentsSet = this.horizontalViewportSegments.isPresent();
    this.hover = hover != null ? hover : Optional.empty();
    this.hoverSet = this.hover.isPresent();
    this.invertedColors = invertedColors != null ? invertedColors : Optional.empty();
    this.invertedColorsSet = this.invertedColors.isPresent();
    // Same range and same order as the color check: validate first, assign after.
    if (monochrome != null && monochrome.isPresent()) {
      if (monochrome.get() < 0 || monochrome.get() > 9007199254740991L) {
        throw new BiDiException("monochrome must be >= 0 and <= 9007199254740991, got: " + monochrome.get());
      }
    }
    this.monochrome = monochrome != null ? monochrome : Optional.empty();
    this.monochromeSet = this.monochrome.isPresent();
    this.navControls = navControls != null ? navControls : Optional.empty();
    this.navControlsSet = this.navControls.isPresent();
    this.overflowBlock = overflowBlock != null ? overflowBlock : Optional.empty();
    this.overflowBlockSet = this.overflowBlock.isPresent();
    this.overflowInline = overflowInline != null ? overflowInline : Optional.empty();
    this.overflowInlineSet = this.overflowInline.isPresent();
    this.pointer = pointer != null ? pointer : Optional.empty();
    this.pointerSet = this.pointer.isPresent();
    this.prefersColorScheme = prefersColorScheme != null ? prefersColorScheme : Optional.empty();
    this.prefersColorSchemeSet = this.prefersColorScheme.isPresent();
    this.prefersContrast = prefersContrast != null ? prefersContrast : Optional.empty();
    this.prefersContrastSet = this.prefersContrast.isPresent();
    this.prefersReducedData = prefersReducedData != null ? prefersReducedData : Optional.empty();
    this.prefersReducedDataSet = this.prefersReducedData.isPresent();
    this.prefersReducedMotion = prefersReducedMotion != null ? prefersReducedMotion : Optional.empty();
    this.prefersReducedMotionSet = this.prefersReducedMotion.isPresent();
    this.prefersReducedTransparency = prefersReducedTransparency != null ? prefersReducedTransparency : Optional.empty();
    this.prefersReducedTransparencySet = this.prefersReducedTransparency.isPresent();
    this.scan = scan != null ? scan : Optional.empty();
    this.scanSet = this.scan.isPresent();
    this.scripting = scripting != null ? scripting : Optional.empty();
    this.scriptingSet = this.scripting.isPresent();
    this.update = update != null ? update : Optional.empty();
    this.updateSet = this.update.isPresent();
    // Same range and same order as the color check: validate first, assign after.
    if (verticalViewportSegments != null && verticalViewportSegments.isPresent()) {
      if (verticalViewportSegments.get() < 0 || verticalViewportSegments.get() > 9007199254740991L) {
        throw new BiDiException("vertical-viewport-segments must be >= 0 and <= 9007199254740991, got: " + verticalViewportSegments.get());
      }
    }
    this.verticalViewportSegments = verticalViewportSegments != null ? verticalViewportSegments : Optional.empty();
    this.verticalViewportSegmentsSet = this.verticalViewportSegments.isPresent();
    this.videoColorGamut = videoColorGamut != null ? videoColorGamut : Optional.empty();
    this.videoColorGamutSet = this.videoColorGamut.isPresent();
    this.videoDynamicRange = videoDynamicRange != null ? videoDynamicRange : Optional.empty();
    this.videoDynamicRangeSet = this.videoDynamicRange.isPresent();
  }

  /**
   * Sets the value for 'anyHover'.
   *
   * @param anyHover value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setAnyHover(AnyHover anyHover) {
    // Passing null does not clear the feature. The flag still becomes true, so toMap sends the key
    // with a null value. No method sets a flag back to false, so once any setter has run for a
    // feature, its key stays in every later toMap result.
    this.anyHover = Optional.ofNullable(anyHover);
    this.anyHoverSet = true;
    return this;
  }

  /**
   * Sets the value for 'anyPointer'.
   *
   * @param anyPointer value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setAnyPointer(AnyPointer anyPointer) {
    this.anyPointer = Optional.ofNullable(anyPointer);
    this.anyPointerSet = true;
    return this;
  }

  /**
   * Sets the value for 'color'.
   *
   * @param color value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setColor(Long color) {
    // The range check comes before either field changes, so a rejected value leaves the earlier
    // value and flag as they were. Null skips the check and is stored as an explicit null, because
    // the flag is still set.
    if (color != null && (color < 0 || color > 9007199254740991L)) {
      throw new BiDiException("color must be >= 0 and <= 9007199254740991, got: " + color);
    }
    // ofNullable turns null into empty; together with the flag set below, that is the "send null"
    // state.
    this.color = Optional.ofNullable(color);
    this.colorSet = true;
    return this;
  }

  /**
   * Sets the value for 'colorGamut'.
   *
   * @param colorGamut value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setColorGamut(ColorGamut colorGamut) {
    this.colorGamut = Optional.ofNullable(colorGamut);
    this.colorGamutSet = true;
    return this;
  }

  /**
   * Sets the value for 'colorIndex'.
   *
   * @param colorIndex value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setColorIndex(Long colorIndex) {
    // Same rule as setColor: a rejected value changes nothing, and null becomes an explicit null.
    if (colorIndex != null && (colorIndex < 0 || colorIndex > 9007199254740991L)) {
      throw new BiDiException("color-index must be >= 0 and <= 9007199254740991, got: " + colorIndex);
    }
    this.colorIndex = Optional.ofNullable(colorIndex);
    this.colorIndexSet = true;
    return this;
  }

  /**
   * Sets the value for 'displayMode'.
   *
   * @param displayMode value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setDisplayMode(DisplayMode displayMode) {
    this.displayMode = Optional.ofNullable(displayMode);
    this.displayModeSet = true;
    return this;
  }

  /**
   * Sets the value for 'dynamicRange'.
   *
   * @param dynamicRange value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setDynamicRange(DynamicRange dynamicRange) {
    this.dynamicRange = Optional.ofNullable(dynamicRange);
    this.dynamicRangeSet = true;
    return this;
  }

  /**
   * Sets the value for 'environmentBlending'.
   *
   * @param environmentBlending value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setEnvironmentBlending(EnvironmentBlending environmentBlending) {
    this.environmentBlending = Optional.ofNullable(environmentBlending);
    this.environmentBlendingSet = true;
    return this;
  }

  /**
   * Sets the value for 'forcedColors'.
   *
   * @param forcedColors value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setForcedColors(ForcedColors forcedColors) {
    this.forcedColors = Optional.ofNullable(forcedColors);
    this.forcedColorsSet = true;
    return this;
  }

  /**
   * Sets the value for 'grid'.
   *
   * @param grid value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setGrid(Grid grid) {
    this.grid = Optional.ofNullable(grid);
    this.gridSet = true;
    return this;
  }

  /**
   * Sets the value for 'horizontalViewportSegments'.
   *
   * @param horizontalViewportSegments value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setHorizontalViewportSegments(Long horizontalViewportSegments) {
    // Same rule as setColor: a rejected value changes nothing, and null becomes an explicit null.
    if (horizontalViewportSegments != null && (horizontalViewportSegments < 0 || horizontalViewportSegments > 9007199254740991L)) {
      throw new BiDiException("horizontal-viewport-segments must be >= 0 and <= 9007199254740991, got: " + horizontalViewportSegments);
    }
    this.horizontalViewportSegments = Optional.ofNullable(horizontalViewportSegments);
    this.horizontalViewportSegmentsSet = true;
    return this;
  }

  /**
   * Sets the value for 'hover'.
   *
   * @param hover value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setHover(Hover hover) {
    this.hover = Optional.ofNullable(hover);
    this.hoverSet = true;
    return this;
  }

  /**
   * Sets the value for 'invertedColors'.
   *
   * @param invertedColors value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setInvertedColors(InvertedColors invertedColors) {
    this.invertedColors = Optional.ofNullable(invertedColors);
    this.invertedColorsSet = true;
    return this;
  }

  /**
   * Sets the value for 'monochrome'.
   *
   * @param monochrome value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setMonochrome(Long monochrome) {
    // Same rule as setColor: a rejected value changes nothing, and null becomes an explicit null.
    if (monochrome != null && (monochrome < 0 || monochrome > 9007199254740991L)) {
      throw new BiDiException("monochrome must be >= 0 and <= 9007199254740991, got: " + monochrome);
    }
    this.monochrome = Optional.ofNullable(monochrome);
    this.monochromeSet = true;
    return this;
  }

  /**
   * Sets the value for 'navControls'.
   *
   * @param navControls value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setNavControls(NavControls navControls) {
    this.navControls = Optional.ofNullable(navControls);
    this.navControlsSet = true;
    return this;
  }

  /**
   * Sets the value for 'overflowBlock'.
   *
   * @param overflowBlock value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setOverflowBlock(OverflowBlock overflowBlock) {
    this.overflowBlock = Optional.ofNullable(overflowBlock);
    this.overflowBlockSet = true;
    return this;
  }

  /**
   * Sets the value for 'overflowInline'.
   *
   * @param overflowInline value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setOverflowInline(OverflowInline overflowInline) {
    this.overflowInline = Optional.ofNullable(overflowInline);
    this.overflowInlineSet = true;
    return this;
  }

  /**
   * Sets the value for 'pointer'.
   *
   * @param pointer value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setPointer(Pointer pointer) {
    this.pointer = Optional.ofNullable(pointer);
    this.pointerSet = true;
    return this;
  }

  /**
   * Sets the value for 'prefersColorScheme'.
   *
   * @param prefersColorScheme value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setPrefersColorScheme(PrefersColorScheme prefersColorScheme) {
    this.prefersColorScheme = Optional.ofNullable(prefersColorScheme);
    this.prefersColorSchemeSet = true;
    return this;
  }

  /**
   * Sets the value for 'prefersContrast'.
   *
   * @param prefersContrast value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setPrefersContrast(PrefersContrast prefersContrast) {
    this.prefersContrast = Optional.ofNullable(prefersContrast);
    this.prefersContrastSet = true;
    return this;
  }

  /**
   * Sets the value for 'prefersReducedData'.
   *
   * @param prefersReducedData value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setPrefersReducedData(PrefersReducedData prefersReducedData) {
    this.prefersReducedData = Optional.ofNullable(prefersReducedData);
    this.prefersReducedDataSet = true;
    return this;
  }

  /**
   * Sets the value for 'prefersReducedMotion'.
   *
   * @param prefersReducedMotion value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setPrefersReducedMotion(PrefersReducedMotion prefersReducedMotion) {
    this.prefersReducedMotion = Optional.ofNullable(prefersReducedMotion);
    this.prefersReducedMotionSet = true;
    return this;
  }

  /**
   * Sets the value for 'prefersReducedTransparency'.
   *
   * @param prefersReducedTransparency value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setPrefersReducedTransparency(PrefersReducedTransparency prefersReducedTransparency) {
    this.prefersReducedTransparency = Optional.ofNullable(prefersReducedTransparency);
    this.prefersReducedTransparencySet = true;
    return this;
  }

  /**
   * Sets the value for 'scan'.
   *
   * @param scan value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setScan(Scan scan) {
    this.scan = Optional.ofNullable(scan);
    this.scanSet = true;
    return this;
  }

  /**
   * Sets the value for 'scripting'.
   *
   * @param scripting value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setScripting(Scripting scripting) {
    this.scripting = Optional.ofNullable(scripting);
    this.scriptingSet = true;
    return this;
  }

  /**
   * Sets the value for 'update'.
   *
   * @param update value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setUpdate(Update update) {
    this.update = Optional.ofNullable(update);
    this.updateSet = true;
    return this;
  }

  /**
   * Sets the value for 'verticalViewportSegments'.
   *
   * @param verticalViewportSegments value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setVerticalViewportSegments(Long verticalViewportSegments) {
    // Same rule as setColor: a rejected value changes nothing, and null becomes an explicit null.
    if (verticalViewportSegments != null && (verticalViewportSegments < 0 || verticalViewportSegments > 9007199254740991L)) {
      throw new BiDiException("vertical-viewport-segments must be >= 0 and <= 9007199254740991, got: " + verticalViewportSegments);
    }
    this.verticalViewportSegments = Optional.ofNullable(verticalViewportSegments);
    this.verticalViewportSegmentsSet = true;
    return this;
  }

  /**
   * Sets the value for 'videoColorGamut'.
   *
   * @param videoColorGamut value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setVideoColorGamut(VideoColorGamut videoColorGamut) {
    this.videoColorGamut = Optional.ofNullable(videoColorGamut);
    this.videoColorGamutSet = true;
    return this;
  }

  /**
   * Sets the value for 'videoDynamicRange'.
   *
   * @param videoDynamicRange value to set
   * @return MediaFeatures instance for chaining
   */
  public MediaFeatures setVideoDynamicRange(VideoDynamicRange videoDynamicRange) {
    this.videoDynamicRange = Optional.ofNullable(videoDynamicRange);
    this.videoDynamicRangeSet = true;
    return this;
  }

  /**
   * Gets the value of 'anyHover'.
   *
   * @return Optional 'anyHover'
   */
  public Optional<AnyHover> getAnyHover() {
    // Returns the stored Optional, never null. An empty result cannot tell "never set" from "set
    // to null"; only toMap shows that difference.
    return anyHover;
  }

  /**
   * Gets the value of 'anyPointer'.
   *
   * @return Optional 'anyPointer'
   */
  public Optional<AnyPointer> getAnyPointer() {
    return anyPointer;
  }

  /**
   * Gets the value of 'color'.
   *
   * @return Optional 'color'
   */
  public Optional<Long> getColor() {
    return color;
  }

  /**
   * Gets the value of 'colorGamut'.
   *
   * @return Optional 'colorGamut'
   */
  public Optional<ColorGamut> getColorGamut() {
    return colorGamut;
  }

  /**
   * Gets the value of 'colorIndex'.
   *
   * @return Optional 'colorIndex'
   */
  public Optional<Long> getColorIndex() {
    return colorIndex;
  }

  /**
   * Gets the value of 'displayMode'.
   *
   * @return Optional 'displayMode'
   */
  public Optional<DisplayMode> getDisplayMode() {
    return displayMode;
  }

  /**
   * Gets the value of 'dynamicRange'.
   *
   * @return Optional 'dynamicRange'
   */
  public Optional<DynamicRange> getDynamicRange() {
    return dynamicRange;
  }

  /**
   * Gets the value of 'environmentBlending'.
   *
   * @return Optional 'environmentBlending'
   */
  public Optional<EnvironmentBlending> getEnvironmentBlending() {
    return environmentBlending;
  }

  /**
   * Gets the value of 'forcedColors'.
   *
   * @return Optional 'forcedColors'
   */
  public Optional<ForcedColors> getForcedColors() {
    return forcedColors;
  }

  /**
   * Gets the value of 'grid'.
   *
   * @return Optional 'grid'
   */
  public Optional<Grid> getGrid() {
    return grid;
  }

  /**
   * Gets the value of 'horizontalViewportSegments'.
   *
   * @return Optional 'horizontalViewportSegments'
   */
  public Optional<Long> getHorizontalViewportSegments() {
    return horizontalViewportSegments;
  }

  /**
   * Gets the value of 'hover'.
   *
   * @return Optional 'hover'
   */
  public Optional<Hover> getHover() {
    return hover;
  }

  /**
   * Gets the value of 'invertedColors'.
   *
   * @return Optional 'invertedColors'
   */
  public Optional<InvertedColors> getInvertedColors() {
    return invertedColors;
  }

  /**
   * Gets the value of 'monochrome'.
   *
   * @return Optional 'monochrome'
   */
  public Optional<Long> getMonochrome() {
    return monochrome;
  }

  /**
   * Gets the value of 'navControls'.
   *
   * @return Optional 'navControls'
   */
  public Optional<NavControls> getNavControls() {
    return navControls;
  }

  /**
   * Gets the value of 'overflowBlock'.
   *
   * @return Optional 'overflowBlock'
   */
  public Optional<OverflowBlock> getOverflowBlock() {
    return overflowBlock;
  }

  /**
   * Gets the value of 'overflowInline'.
   *
   * @return Optional 'overflowInline'
   */
  public Optional<OverflowInline> getOverflowInline() {
    return overflowInline;
  }

  /**
   * Gets the value of 'pointer'.
   *
   * @return Optional 'pointer'
   */
  public Optional<Pointer> getPointer() {
    return pointer;
  }

  /**
   * Gets the value of 'prefersColorScheme'.
   *
   * @return Optional 'prefersColorScheme'
   */
  public Optional<PrefersColorScheme> getPrefersColorScheme() {
    return prefersColorScheme;
  }

  /**
   * Gets the value of 'prefersContrast'.
   *
   * @return Optional 'prefersContrast'
   */
  public Optional<PrefersContrast> getPrefersContrast() {
    return prefersContrast;
  }

  /**
   * Gets the value of 'prefersReducedData'.
   *
   * @return Optional 'prefersReducedData'
   */
  public Optional<PrefersReducedData> getPrefersReducedData() {
    return prefersReducedData;
  }

  /**
   * Gets the value of 'prefersReducedMotion'.
   *
   * @return Optional 'prefersReducedMotion'
   */
  public Optional<PrefersReducedMotion> getPrefersReducedMotion() {
    return prefersReducedMotion;
  }

  /**
   * Gets the value of 'prefersReducedTransparency'.
   *
   * @return Optional 'prefersReducedTransparency'
   */
  public Optional<PrefersReducedTransparency> getPrefersReducedTransparency() {
    return prefersReducedTransparency;
  }

  /**
   * Gets the value of 'scan'.
   *
   * @return Optional 'scan'
   */
  public Optional<Scan> getScan() {
    return scan;
  }

  /**
   * Gets the value of 'scripting'.
   *
   * @return Optional 'scripting'
   */
  public Optional<Scripting> getScripting() {
    return scripting;
  }

  /**
   * Gets the value of 'update'.
   *
   * @return Optional 'update'
   */
  public Optional<Update> getUpdate() {
    return update;
  }

  /**
   * Gets the value of 'verticalViewportSegments'.
   *
   * @return Optional 'verticalViewportSegments'
   */
  public Optional<Long> getVerticalViewportSegments() {
    return verticalViewportSegments;
  }

  /**
   * Gets the value of 'videoColorGamut'.
   *
   * @return Optional 'videoColorGamut'
   */
  public Optional<VideoColorGamut> getVideoColorGamut() {
    return videoColorGamut;
  }

  /**
   * Gets the value of 'videoDynamicRange'.
   *
   * @return Optional 'videoDynamicRange'
   */
  public Optional<VideoDynamicRange> getVideoDynamicRange() {
    return videoDynamicRange;
  }

  /**
   * Serializes this instance to a map for BiDi protocol.
   *
   * @return a map representing this MediaFeatures instance
   */
  public Map<String, Object> toMap() {
    // LinkedHashMap keeps keys in insertion order, so the output follows the order of the checks
    // below. It also accepts null values, which the explicit-null state needs.
    Map<String, Object> map = new LinkedHashMap<>();
    if (anyHoverSet) {
      // Enum features are written through toWireValue. That gives the hyphenated string, or a Long
      // for Grid, and never the Java constant name.
      map.put("any-hover", anyHover.isPresent() ? anyHover.get().toWireValue() : null);
    }
    if (anyPointerSet) {
      map.put("any-pointer", anyPointer.isPresent() ? anyPointer.get().toWireValue() : null);
    }
    if (colorSet) {
      // Numeric features are written as the Long itself. Because the constructor and setter check
      // the range, any present value here lies between 0 and 9007199254740991.
      map.put("color", color.isPresent() ? color.get() : null);
    }
    if (colorGamutSet) {
      map.put("color-gamut", colorGamut.isPresent() ? colorGamut.get().toWireValue() : null);
    }
    if (colorIndexSet) {
      map.put("color-index", colorIndex.isPresent() ? colorIndex.get() : null);
    }
    if (displayModeSet) {
      map.put("display-mode", displayMode.isPresent() ? displayMode.get().toWireValue() : null);
    }
    if (dynamicRangeSet) {
      map.put("dynamic-range", dynamicRange.isPresent() ? dynamicRange.get().toWireValue() : null);
    }
    if (environmentBlendingSet) {
      map.put("environment-blending", environmentBlending.isPresent() ? environmentBlending.get().toWireValue() : null);
    }
    if (forcedColorsSet) {
      map.put("forced-colors", forcedColors.isPresent() ? forcedColors.get().toWireValue() : null);
    }
    if (gridSet) {
      // Grid's wire value is the Long 0 or 1, not a string.
      map.put("grid", grid.isPresent() ? grid.get().toWireValue() : null);
    }
    if (horizontalViewportSegmentsSet) {
      map.put("horizontal-viewport-segments", horizontalViewportSegments.isPresent() ? horizontalViewportSegments.get() : null);
    }
    if (hoverSet) {
      map.put("hover", hover.isPresent() ? hover.get().toWireValue() : null);
    }
    if (invertedColorsSet) {
      map.put("inverted-colors", invertedColors.isPresent() ? invertedColors.get().toWireValue() : null);
    }
    if (monochromeSet) {
      map.put("monochrome", monochrome.isPresent() ? monochrome.get() : null);
    }
    if (navControlsSet) {
      map.put("nav-controls", navControls.isPresent() ? navControls.get().toWireValue() : null);
    }
    if (overflowBlockSet) {
      map.put("overflow-block", overflowBlock.isPresent() ? overflowBlock.get().toWireValue() : null);
    }
    if (overflowInlineSet) {
      map.put("overflow-inline", overflowInline.isPresent() ? overflowInline.get().toWireValue() : null);
    }
    if (pointerSet) {
      map.put("pointer", pointer.isPresent() ? pointer.get().toWireValue() : null);
    }
    if (prefersColorSchemeSet) {
      map.put("prefers-color-scheme", prefersColorScheme.isPresent() ? prefersColorScheme.get().toWireValue() : null);
    }
    if (prefersContrastSet) {
      map.put("prefers-contrast", prefersContrast.isPresent() ? prefersContrast.get().toWireValue() : null);
    }
    if (prefersReducedDataSet) {
      map.put("prefers-reduced-data", prefersReducedData.isPresent() ? prefersReducedData.get().toWireValue() : null);
    }
    if (prefersReducedMotionSet) {
      map.put("prefers-reduced-motion", prefersReducedMotion.isPresent() ? prefersReducedMotion.get().toWireValue() : null);
    }
    if (prefersReducedTransparencySet) {
      map.put("prefers-reduced-transparency", prefersReducedTransparency.isPresent() ? prefersReducedTransparency.get().toWireValue() : null);
    }
    if (scanSet) {
      map.put("scan", scan.isPresent() ? scan.get().toWireValue() : null);
    }
    if (scriptingSet) {
      map.put("scripting", scripting.isPresent() ? scripting.get().toWireValue() : null);
    }
    if (updateSet) {
      map.put("update", update.isPresent() ? update.get().toWireValue() : null);
    }
    if (verticalViewportSegmentsSet) {
      map.put("vertical-viewport-segments", verticalViewportSegments.isPresent() ? verticalViewportSegments.get() : null);
    }
    if (videoColorGamutSet) {
      map.put("video-color-gamut", videoColorGamut.isPresent() ? videoColorGamut.get().toWireValue() : null);
    }
    if (videoDynamicRangeSet) {
      map.put("video-dynamic-range", videoDynamicRange.isPresent() ? videoDynamicRange.get().toWireValue() : null);
    }
    // The result is a read-only view: put or remove on it throws UnsupportedOperationException.
    // Each call builds a new map, so later setter calls do not change a map that was already
    // returned.
    return Collections.unmodifiableMap(map);
  }

  /**
   * The casts from toType's result to Optional of a concrete type are unchecked because generic
   * types are erased at run time. The TypeToken carries the full type to the converter instead.
   */
  @SuppressWarnings("unchecked")
  private static MediaFeatures fromJson(Map<String, Object> map) {
    // Each entry is read by writing the raw map value back to JSON text and converting that text
    // to the target type. Nested wire forms therefore go through the same converter as any other
    // JSON. For a missing key, map.get returns null, and that null is what gets written.
    Json JSON = ConverterFunctions.JSON;
    Optional<AnyHover> anyHover = (Optional<AnyHover>) JSON.toType(JSON.toJson(map.get("any-hover")), new TypeToken<Optional<AnyHover>>() {}.getType());
    Optional<AnyPointer> anyPointer = (Optional<AnyPointer>) JSON.toType(JSON.toJson(map.get("any-pointer")), new TypeToken<Optional<AnyPointer>>() {}.getType());
    Optional<Long> color = (Optional<Long>) JSON.toType(JSON.toJson(map.get("color")), new TypeToken<Optional<Long>>() {}.getType());
    Optional<ColorGamut> colorGamut = (Optional<ColorGamut>) JSON.toType(JSON.toJson(map.get("color-gamut")), new TypeToken<Optional<ColorGamut>>() {}.getType());
    Optional<Long> colorIndex = (Optional<Long>) JSON.toType(JSON.toJson(map.get("color-index")), new TypeToken<Optional<Long>>() {}.getType());
    Optional<DisplayMode> displayMode = (Optional<DisplayMode>) JSON.toType(JSON.toJson(map.get("display-mode")), new TypeToken<Optional<DisplayMode>>() {}.getType());
    Optional<DynamicRange> dynamicRange = (Optional<DynamicRange>) JSON.toType(JSON.toJson(map.get("dynamic-range")), new TypeToken<Optional<DynamicRange>>() {}.getType());
    Optional<EnvironmentBlending> environmentBlending = (Optional<EnvironmentBlending>) JSON.toType(JSON.toJson(map.get("environment-blending")), new TypeToken<Optional<EnvironmentBlending>>() {}.getType());
    Optional<ForcedColors> forcedColors = (Optional<ForcedColors>) JSON.toType(JSON.toJson(map.get("forced-colors")), new TypeToken<Optional<ForcedColors>>() {}.getType());
    Optional<Grid> grid = (Optional<Grid>) JSON.toType(JSON.toJson(map.get("grid")), new TypeToken<Optional<Grid>>() {}.getType());
    Optional<Long> horizontalViewportSegments = (Optional<Long>) JSON.toType(JSON.toJson(map.get("horizontal-viewport-segments")), new TypeToken<Optional<Long>>() {}.getType());
    Optional<Hover> hover = (Optional<Hover>) JSON.toType(JSON.toJson(map.get("hover")), new TypeToken<Optional<Hover>>() {}.getType());
    Optional<InvertedColors> invertedColors = (Optional<InvertedColors>) JSON.toType(JSON.toJson(map.get("inverted-colors")), new TypeToken<Optional<InvertedColors>>() {}.getType());
    Optional<Long> monochrome = (Optional<Long>) JSON.toType(JSON.toJson(map.get("monochrome")), new TypeToken<Optional<Long>>() {}.getType());
    Optional<NavControls> navControls = (Optional<NavControls>) JSON.toType(JSON.toJson(map.get("nav-controls")), new TypeToken<Optional<NavControls>>() {}.getType());
    Optional<OverflowBlock> overflowBlock = (Optional<OverflowBlock>) JSON.toType(JSON.toJson(map.get("overflow-block")), new TypeToken<Optional<OverflowBlock>>() {}.getType());
    Optional<OverflowInline> overflowInline = (Optional<OverflowInline>) JSON.toType(JSON.toJson(map.get("overflow-inline")), new TypeToken<Optional<OverflowInline>>() {}.getType());
    Optional<Pointer> pointer = (Optional<Pointer>) JSON.toType(JSON.toJson(map.get("pointer")), new TypeToken<Optional<Pointer>>() {}.getType());
    Optional<PrefersColorScheme> prefersColorScheme = (Optional<PrefersColorScheme>) JSON.toType(JSON.toJson(map.get("prefers-color-scheme")), new TypeToken<Optional<PrefersColorScheme>>() {}.getType());
    Optional<PrefersContrast> prefersContrast = (Optional<PrefersContrast>) JSON.toType(JSON.toJson(map.get("prefers-contrast")), new TypeToken<Optional<PrefersContrast>>() {}.getType());
    Optional<PrefersReducedData> prefersReducedData = (Optional<PrefersReducedData>) JSON.toType(JSON.toJson(map.get("prefers-reduced-data")), new TypeToken<Optional<PrefersReducedData>>() {}.getType());
    Optional<PrefersReducedMotion> prefersReducedMotion = (Optional<PrefersReducedMotion>) JSON.toType(JSON.toJson(map.get("prefers-reduced-motion")), new TypeToken<Optional<PrefersReducedMotion>>() {}.getType());
    Optional<PrefersReducedTransparency> prefersReducedTransparency = (Optional<PrefersReducedTransparency>) JSON.toType(JSON.toJson(map.get("prefers-reduced-transparency")), new TypeToken<Optional<PrefersReducedTransparency>>() {}.getType());
    Optional<Scan> scan = (Optional<Scan>) JSON.toType(JSON.toJson(map.get("scan")), new TypeToken<Optional<Scan>>() {}.getType());
    Optional<Scripting> scripting = (Optional<Scripting>) JSON.toType(JSON.toJson(map.get("scripting")), new TypeToken<Optional<Scripting>>() {}.getType());
    Optional<Update> update = (Optional<Update>) JSON.toType(JSON.toJson(map.get("update")), new TypeToken<Optional<Update>>() {}.getType());
    Optional<Long> verticalViewportSegments = (Optional<Long>) JSON.toType(JSON.toJson(map.get("vertical-viewport-segments")), new TypeToken<Optional<Long>>() {}.getType());
    Optional<VideoColorGamut> videoColorGamut = (Optional<VideoColorGamut>) JSON.toType(JSON.toJson(map.get("video-color-gamut")), new TypeToken<Optional<VideoColorGamut>>() {}.getType());
    Optional<VideoDynamicRange> videoDynamicRange = (Optional<VideoDynamicRange>) JSON.toType(JSON.toJson(map.get("video-dynamic-range")), new TypeToken<Optional<VideoDynamicRange>>() {}.getType());
    // All values go through the package-private constructor. Numeric values outside 0 to
    // 9007199254740991 therefore make this throw BiDiException. Each flag ends up true only for a
    // present value, so toMap on the result never contains an explicit null.
    return new MediaFeatures(anyHover, anyPointer, color, colorGamut, colorIndex, displayMode, dynamicRange, environmentBlending, forcedColors, grid, horizontalViewportSegments, hover, invertedColors, monochrome, navControls, overflowBlock, overflowInline, pointer, prefersColorScheme, prefersContrast, prefersReducedData, prefersReducedMotion, prefersReducedTransparency, scan, scripting, update, verticalViewportSegments, videoColorGamut, videoDynamicRange);
  }

  /**
  * Values that AnyHover can take.
  */
  public enum AnyHover {
    /**
     * The string beside each constant is the wire value: toWireValue sends it and fromJson matches
     * it. Changing it changes both what is sent and what is accepted.
     */
    NONE("none"),
    HOVER("hover");

    private final String value;

    AnyHover(String value) {
      this.value = value;
    }

    /**
     * Linear search over values(), comparing the wire string exactly and case-sensitively. An
     * unknown string throws BiDiException instead of returning null. Null also throws, because the
     * stored value is never null and equals(null) is false.
     */
    public static AnyHover fromJson(String s) {
      for (AnyHover e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      // The message includes the rejected input, which is "null" when null was passed.
      throw new BiDiException("Unknown AnyHover value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    /**
     * Returns the wire string, not the constant name. name() still gives the Java identifier.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that AnyPointer can take.
  */
  public enum AnyPointer {
    NONE("none"),
    COARSE("coarse"),
    FINE("fine");

    private final String value;

    AnyPointer(String value) {
      this.value = value;
    }

    public static AnyPointer fromJson(String s) {
      for (AnyPointer e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown AnyPointer value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that ColorGamut can take.
  */
  public enum ColorGamut {
    /**
     * VideoColorGamut uses the same three strings but is a separate type; a value of one cannot be
     * passed to the setter of the other.
     */
    SRGB("srgb"),
    P3("p3"),
    REC2020("rec2020");

    private final String value;

    ColorGamut(String value) {
      this.value = value;
    }

    public static ColorGamut fromJson(String s) {
      for (ColorGamut e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown ColorGamut value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that DisplayMode can take.
  */
  public enum DisplayMode {
    FULLSCREEN("fullscreen"),
    STANDALONE("standalone"),
    /**
     * The constant name uses an underscore where the wire value has a hyphen. fromJson must be
     * given "minimal-ui"; valueOf("minimal-ui") fails, and fromJson("MINIMAL_UI") throws.
     */
    MINIMAL_UI("minimal-ui"),
    BROWSER("browser"),
    PICTURE_IN_PICTURE("picture-in-picture");

    private final String value;

    DisplayMode(String value) {
      this.value = value;
    }

    public static DisplayMode fromJson(String s) {
      for (DisplayMode e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown DisplayMode value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    /**
     * Example: MINIMAL_UI.toString() gives "minimal-ui", while MINIMAL_UI.name() gives
     * "MINIMAL_UI".
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that DynamicRange can take.
  */
  public enum DynamicRange {
    /**
     * VideoDynamicRange uses the same two strings but is a separate type and is not
     * interchangeable with this one.
     */
    STANDARD("standard"),
    HIGH("high");

    private final String value;

    DynamicRange(String value) {
      this.value = value;
    }

    public static DynamicRange fromJson(String s) {
      for (DynamicRange e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown DynamicRange value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that EnvironmentBlending can take.
  */
  public enum EnvironmentBlending {
    OPAQUE("opaque"),
    ADDITIVE("additive"),
    SUBTRACTIVE("subtractive");

    private final String value;

    EnvironmentBlending(String value) {
      this.value = value;
    }

    public static EnvironmentBlending fromJson(String s) {
      for (EnvironmentBlending e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown EnvironmentBlending value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that ForcedColors can take.
  */
  public enum ForcedColors {
    NONE("none"),
    ACTIVE("active");

    private final String value;

    ForcedColors(String value) {
      this.value = value;
    }

    public static ForcedColors fromJson(String s) {
      for (ForcedColors e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown ForcedColors value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that Grid can take.
  */
  public enum Grid {
    /**
     * The names start with an underscore because a Java identifier cannot begin with a digit. The
     * wire values are the Longs 0 and 1.
     */
    _0(0L),
    _1(1L);

    private final Long value;

    Grid(Long value) {
      this.value = value;
    }

    /**
     * Matching uses Long.equals, so only a Long with the same value matches. For example,
     * fromJson(1L) returns _1, while fromJson(2L) and fromJson(null) throw BiDiException.
     */
    public static Grid fromJson(Long s) {
      for (Grid e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Grid value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    /**
     * String.valueOf on the Long gives "0" or "1". That is not the constant name "_0" or "_1".
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that Hover can take.
  */
  public enum Hover {
    /**
     * AnyHover has the same two strings but is a separate type; the setters for hover and
     * any-hover each accept only their own enum.
     */
    NONE("none"),
    HOVER("hover");

    private final String value;

    Hover(String value) {
      this.value = value;
    }

    public static Hover fromJson(String s) {
      for (Hover e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Hover value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that InvertedColors can take.
  */
  public enum InvertedColors {
    NONE("none"),
    INVERTED("inverted");

    private final String value;

    InvertedColors(String value) {
      this.value = value;
    }

    public static InvertedColors fromJson(String s) {
      for (InvertedColors e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown InvertedColors value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that NavControls can take.
  */
  public enum NavControls {
    NONE("none"),
    BACK("back");

    private final String value;

    NavControls(String value) {
      this.value = value;
    }

    public static NavControls fromJson(String s) {
      for (NavControls e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown NavControls value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that OverflowBlock can take.
  */
  public enum OverflowBlock {
    NONE("none"),
    SCROLL("scroll"),
    OPTIONAL_PAGED("optional-paged"),
    PAGED("paged");

    private final String value;

    OverflowBlock(String value) {
      this.value = value;
    }

    public static OverflowBlock fromJson(String s) {
      for (OverflowBlock e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown OverflowBlock value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that OverflowInline can take.
  */
  public enum OverflowInline {
    NONE("none"),
    SCROLL("scroll");

    private final String value;

    OverflowInline(String value) {
      this.value = value;
    }

    public static OverflowInline fromJson(String s) {
      for (OverflowInline e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown OverflowInline value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that Pointer can take.
  */
  public enum Pointer {
    /**
     * AnyPointer has the same three strings but is a separate type and is not interchangeable with
     * this one.
     */
    NONE("none"),
    COARSE("coarse"),
    FINE("fine");

    private final String value;

    Pointer(String value) {
      this.value = value;
    }

    public static Pointer fromJson(String s) {
      for (Pointer e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Pointer value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that PrefersColorScheme can take.
  */
  public enum PrefersColorScheme {
    LIGHT("light"),
    DARK("dark");

    private final String value;

    PrefersColorScheme(String value) {
      this.value = value;
    }

    public static PrefersColorScheme fromJson(String s) {
      for (PrefersColorScheme e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown PrefersColorScheme value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that PrefersContrast can take.
  */
  public enum PrefersContrast {
    /**
     * Three of these wire values are single words, but NO_PREFERENCE maps to "no-preference".
     * Parse wire input with fromJson, not valueOf.
     */
    NO_PREFERENCE("no-preference"),
    MORE("more"),
    LESS("less"),
    CUSTOM("custom");

    private final String value;

    PrefersContrast(String value) {
      this.value = value;
    }

    public static PrefersContrast fromJson(String s) {
      for (PrefersContrast e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown PrefersContrast value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that PrefersReducedData can take.
  */
  public enum PrefersReducedData {
    /**
     * "no-preference" and "reduce" also appear in PrefersReducedMotion and
     * PrefersReducedTransparency. Each enum is still its own type and is parsed only by its own
     * fromJson.
     */
    NO_PREFERENCE("no-preference"),
    REDUCE("reduce");

    private final String value;

    PrefersReducedData(String value) {
      this.value = value;
    }

    public static PrefersReducedData fromJson(String s) {
      for (PrefersReducedData e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown PrefersReducedData value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that PrefersReducedMotion can take.
  */
  public enum PrefersReducedMotion {
    NO_PREFERENCE("no-preference"),
    REDUCE("reduce");

    private final String value;

    PrefersReducedMotion(String value) {
      this.value = value;
    }

    public static PrefersReducedMotion fromJson(String s) {
      for (PrefersReducedMotion e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown PrefersReducedMotion value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that PrefersReducedTransparency can take.
  */
  public enum PrefersReducedTransparency {
    NO_PREFERENCE("no-preference"),
    REDUCE("reduce");

    private final String value;

    PrefersReducedTransparency(String value) {
      this.value = value;
    }

    public static PrefersReducedTransparency fromJson(String s) {
      for (PrefersReducedTransparency e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown PrefersReducedTransparency value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that Scan can take.
  */
  public enum Scan {
    INTERLACE("interlace"),
    PROGRESSIVE("progressive");

    private final String value;

    Scan(String value) {
      this.value = value;
    }

    public static Scan fromJson(String s) {
      for (Scan e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Scan value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that Scripting can take.
  */
  public enum Scripting {
    /**
     * INITIAL_ONLY goes out as "initial-only"; only fromJson maps that string back to the
     * constant.
     */
    NONE("none"),
    INITIAL_ONLY("initial-only"),
    ENABLED("enabled");

    private final String value;

    Scripting(String value) {
      this.value = value;
    }

    public static Scripting fromJson(String s) {
      for (Scripting e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Scripting value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that Update can take.
  */
  public enum Update {
    NONE("none"),
    SLOW("slow"),
    FAST("fast");

    private final String value;

    Update(String value) {
      this.value = value;
    }

    public static Update fromJson(String s) {
      for (Update e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown Update value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that VideoColorGamut can take.
  */
  public enum VideoColorGamut {
    SRGB("srgb"),
    P3("p3"),
    REC2020("rec2020");

    private final String value;

    VideoColorGamut(String value) {
      this.value = value;
    }

    public static VideoColorGamut fromJson(String s) {
      for (VideoColorGamut e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown VideoColorGamut value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


  /**
  * Values that VideoDynamicRange can take.
  */
  public enum VideoDynamicRange {
    STANDARD("standard"),
    HIGH("high");

    private final String value;

    VideoDynamicRange(String value) {
      this.value = value;
    }

    public static VideoDynamicRange fromJson(String s) {
      for (VideoDynamicRange e : values()) {
        if (e.value.equals(s)) {
          return e;
        }
      }
      throw new BiDiException("Unknown VideoDynamicRange value: " + s);
    }

    public Object toWireValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }


}
