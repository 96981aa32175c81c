package org.misatra.systems.views.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson mix-in for reading settings files: properties the class does not have are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class IgnoreMethodsMixin {
}
