// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang;

public abstract class Language {
  private static final java.util.Map<String, Language> ourRegistry = new java.util.concurrent.ConcurrentHashMap<>();
  public static final Language ANY = new Language("") {
  };

  private final String myId;

  protected Language(String id) {
    myId = id;
    // Duplicate ids are kept quietly here; the platform's Language throws.
    ourRegistry.putIfAbsent(id, this);
  }

  public static Language findLanguageByID(String id) {
    return id == null ? null : ourRegistry.get(id);
  }

  public static java.util.Collection<Language> getRegisteredLanguages() {
    return java.util.List.copyOf(ourRegistry.values());
  }

  public String getID() {
    return myId;
  }
}
