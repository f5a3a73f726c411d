/*
 * Categories of named resources that a content stream can fail to resolve.
 */
package de.obvara.stage.pdfalive.util.content;

public enum ResourceType {
  EXT_G_STATE,
  COLOR_SPACE,
  PATTERN,
  SHADING,
  X_OBJECT,
  FONT,
  PROC_SET,
  PROPERTIES
}
