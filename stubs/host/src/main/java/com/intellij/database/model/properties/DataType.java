// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model.properties;

public record DataType(String specification) {
}
