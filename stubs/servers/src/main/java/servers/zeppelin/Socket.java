// Stand-in notebook server for the Zeppelin jobs: the WebSocket at /ws and the note and paragraph messages it takes.
package servers.zeppelin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

import static servers.zeppelin.ZeppelinServer.str;

/**
 * One client socket. Messages are {op, data, principal, ticket, roles}; the note a socket last opened (GET_NOTE)
 * gets the pushes of its paragraphs. A message with a wrong ticket is answered with ERROR_INFO and not carried out.
 */
final class Socket extends NanoWSD.WebSocket {
  private final ZeppelinServer server;
  volatile String noteId;

  Socket(ZeppelinServer server, NanoHTTPD.IHTTPSession handshake) {
    super(handshake);
    this.server = server;
  }

  @Override
  protected void onOpen() {
    server.sockets.add(this);
  }

  @Override
  protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
    server.sockets.remove(this);
  }

  @Override
  protected void onPong(NanoWSD.WebSocketFrame pong) {
  }

  @Override
  protected void onException(IOException exception) {
    server.sockets.remove(this);
  }

  void send(String op, JsonObject data) {
    JsonObject message = new JsonObject();
    message.addProperty("op", op);
    message.add("data", data);
    try {
      synchronized (this) {
        send(ZeppelinServer.GSON.toJson(message));
      }
    }
    catch (IOException e) {
      server.sockets.remove(this);
    }
  }

  @Override
  protected void onMessage(NanoWSD.WebSocketFrame frame) {
    JsonObject message = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
    String op = str(message, "op");
    JsonObject data = message.get("data") != null && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
    if ("PING".equals(op)) return;
    if (!server.validTicket(str(message, "principal"), str(message, "ticket"))) {
      send("ERROR_INFO", info("Invalid ticket " + str(message, "ticket") + " != " + str(message, "principal")));
      return;
    }
    try {
      synchronized (server.notes) {
        handle(op, data);
      }
    }
    catch (RuntimeException e) {
      send("ERROR_INFO", info(op + " failed: " + e.getMessage()));
    }
  }

  private void handle(String op, JsonObject data) {
    Notes notes = server.notes;
    switch (op) {
      case "LIST_NOTES", "GET_NOTE_LIST", "RELOAD_NOTES_FROM_REPO" -> send("NOTES_INFO", notes.notesInfo());
      case "GET_NOTE" -> {
        JsonObject note = note(str(data, "id"));
        noteId = str(note, "id");
        send("NOTE", wrap("note", note));
      }
      case "NEW_NOTE" -> {
        JsonObject note = notes.create(str(data, "name"), null);
        send("NEW_NOTE", wrap("note", note));
        server.notesChanged();
      }
      case "DEL_NOTE" -> changeNotes(() -> notes.delete(str(note(str(data, "id")), "id")));
      case "MOVE_NOTE_TO_TRASH" -> changeNotes(() -> notes.moveToTrash(note(str(data, "id"))));
      case "MOVE_FOLDER_TO_TRASH" -> changeNotes(() -> notes.renameFolder(str(data, "id"), Notes.TRASH + "/" + str(data, "id")));
      case "RESTORE_NOTE" -> changeNotes(() -> notes.restore(note(str(data, "id"))));
      case "RESTORE_FOLDER" -> changeNotes(() -> notes.renameFolder(str(data, "id"), str(data, "id").replaceFirst("^/?~Trash", "")));
      case "RESTORE_ALL" -> changeNotes(notes::restoreAll);
      case "EMPTY_TRASH" -> changeNotes(notes::emptyTrash);
      case "NOTE_RENAME" -> changeNotes(() -> notes.rename(note(str(data, "id")), str(data, "name")));
      case "FOLDER_RENAME" -> changeNotes(() -> notes.renameFolder(str(data, "id"), str(data, "name")));
      case "COMMIT_PARAGRAPH" -> {
        JsonObject note = openNote(data);
        JsonObject paragraph = commit(note, data);
        server.broadcast(str(note, "id"), "PARAGRAPH", wrap("paragraph", paragraph));
      }
      case "RUN_PARAGRAPH" -> {
        JsonObject note = openNote(data);
        commit(note, data);
        server.runner.run(note, str(data, "id"));
      }
      case "RUN_ALL_PARAGRAPHS" -> {
        JsonObject note = openNote(data);
        JsonElement list = data.get("paragraphs");
        JsonArray paragraphs = list == null ? new JsonArray()
                                            : list.isJsonArray() ? list.getAsJsonArray() : JsonParser.parseString(list.getAsString()).getAsJsonArray();
        for (JsonElement p : paragraphs) commit(note, p.getAsJsonObject());
        server.runner.runAll(note);
      }
      case "CANCEL_PARAGRAPH" -> server.runner.cancel(str(data, "id"));
      case "INSERT_PARAGRAPH", "COPY_PARAGRAPH" -> {
        JsonObject note = openNote(data);
        JsonObject paragraph = Notes.newParagraph(str(data, "paragraph"), str(data, "title"));
        if (data.get("config") != null && data.get("config").isJsonObject()) paragraph.add("config", data.get("config"));
        JsonArray paragraphs = note.getAsJsonArray("paragraphs");
        int index = Math.max(0, Math.min(data.has("index") ? data.get("index").getAsInt() : paragraphs.size(), paragraphs.size()));
        insert(paragraphs, index, paragraph);
        notes.save(note);
        JsonObject added = wrap("paragraph", paragraph);
        added.addProperty("index", index);
        server.broadcast(str(note, "id"), "PARAGRAPH_ADDED", added);
      }
      case "PARAGRAPH_REMOVE" -> {
        JsonObject note = openNote(data);
        int index = paragraphIndex(note, str(data, "id"));
        note.getAsJsonArray("paragraphs").remove(index);
        notes.save(note);
        server.broadcast(str(note, "id"), "PARAGRAPH_REMOVED", data);
      }
      case "MOVE_PARAGRAPH" -> {
        JsonObject note = openNote(data);
        JsonArray paragraphs = note.getAsJsonArray("paragraphs");
        int index = data.get("index").getAsInt();
        if (index < 0 || index >= paragraphs.size()) throw new IllegalArgumentException("Index out of bounds: " + index);
        JsonElement paragraph = paragraphs.remove(paragraphIndex(note, str(data, "id")));
        insert(paragraphs, index, paragraph);
        notes.save(note);
        server.broadcast(str(note, "id"), "PARAGRAPH_MOVED", data);
      }
      case "PARAGRAPH_CLEAR_OUTPUT" -> {
        JsonObject note = openNote(data);
        JsonObject paragraph = note.getAsJsonArray("paragraphs").get(paragraphIndex(note, str(data, "id"))).getAsJsonObject();
        paragraph.remove("results");
        notes.save(note);
        server.broadcast(str(note, "id"), "PARAGRAPH", wrap("paragraph", paragraph));
      }
      case "PARAGRAPH_CLEAR_ALL_OUTPUT" -> {
        JsonObject note = note(str(data, "id"));
        for (JsonElement p : note.getAsJsonArray("paragraphs")) p.getAsJsonObject().remove("results");
        notes.save(note);
        server.broadcast(str(note, "id"), "NOTE", wrap("note", note));
      }
      // An op that this stub does not handle gets an ERROR_INFO reply naming the op. Apache
      // Zeppelin's notebook server instead ignores an unknown op and sends nothing back.
      default -> send("ERROR_INFO", info("Unknown operation " + op));
    }
  }

  private JsonObject commit(JsonObject note, JsonObject data) {
    JsonObject paragraph = note.getAsJsonArray("paragraphs").get(paragraphIndex(note, str(data, "id"))).getAsJsonObject();
    if (data.has("paragraph")) paragraph.addProperty("text", str(data, "paragraph"));
    if (data.has("title")) paragraph.add("title", data.get("title"));
    if (data.get("config") != null && data.get("config").isJsonObject()) paragraph.add("config", data.get("config"));
    if (data.get("params") != null && data.get("params").isJsonObject()) paragraph.getAsJsonObject("settings").add("params", data.get("params"));
    server.notes.save(note);
    return paragraph;
  }

  private void changeNotes(Runnable change) {
    change.run();
    server.notesChanged();
  }

  private JsonObject openNote(JsonObject data) {
    return note(str(data, "noteId") != null ? str(data, "noteId") : noteId);
  }

  private JsonObject note(String id) {
    JsonObject note = id == null ? null : server.notes.get(id);
    if (note == null) throw new IllegalArgumentException("No note " + id);
    return note;
  }

  private int paragraphIndex(JsonObject note, String paragraphId) {
    int index = paragraphId == null ? -1 : server.notes.indexOf(note, paragraphId);
    if (index < 0) throw new IllegalArgumentException("No paragraph " + paragraphId);
    return index;
  }

  private static void insert(JsonArray array, int index, JsonElement element) {
    array.add(element);
    for (int i = array.size() - 1; i > index; i--) array.set(i, array.set(i - 1, array.get(i)));
  }

  private static JsonObject wrap(String key, JsonObject value) {
    JsonObject result = new JsonObject();
    result.add(key, value);
    return result;
  }

  private static JsonObject info(String text) {
    JsonObject result = new JsonObject();
    result.addProperty("info", text);
    return result;
  }
}
