/*
 * Stand-in for the ad server, written for this build: not part of the SDK and not the real
 * service. This file holds the few JSON helpers the stand-in needs, so that it depends on the JDK
 * alone: a small reader for the SDK's ad request bodies and a small writer for the responses.
 */
package adserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into maps, lists, strings, numbers, booleans and null, and writes JSON objects
 * and arrays with properly escaped strings.
 */
final class Json
{

  private final String text;
  private int pos;

  private Json(String text)
  {
    this.text = text;
  }

  /**
   * Parses a JSON document. Objects become {@code Map<String, Object>}, arrays
   * {@code List<Object>}, numbers {@code Double}.
   *
   * @throws IllegalArgumentException when the text is not valid JSON
   */
  static Object parse(String text)
  {
    Json reader = new Json(text);
    Object value = reader.readValue();
    reader.skipSpace();
    if (reader.pos != text.length())
    {
      throw reader.error("trailing characters");
    }
    return value;
  }

  /**
   * Follows a path of object keys from a parsed document; null when a step is missing or is not
   * an object.
   */
  static Object get(Object root, String... keys)
  {
    Object current = root;
    for (String key : keys)
    {
      if (!(current instanceof Map))
      {
        return null;
      }
      current = ((Map<?, ?>) current).get(key);
    }
    return current;
  }

  /**
   * The value as a string, or null when it is missing or not a string.
   */
  static String string(Object value)
  {
    return value instanceof String ? (String) value : null;
  }

  /**
   * The value as a rounded int, or the fallback when it is missing or not a number.
   */
  static int integer(Object value, int fallback)
  {
    return value instanceof Double ? (int) Math.round((Double) value) : fallback;
  }

  /**
   * Whether the value is the JSON literal true.
   */
  static boolean isTrue(Object value)
  {
    return Boolean.TRUE.equals(value);
  }

  /**
   * The string as a quoted JSON string literal.
   */
  static String quote(String value)
  {
    StringBuilder out = new StringBuilder(value.length() + 2).append('"');
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '"':
          out.append("\\\"");
          break;
        case '\\':
          out.append("\\\\");
          break;
        case '\n':
          out.append("\\n");
          break;
        case '\r':
          out.append("\\r");
          break;
        case '\t':
          out.append("\\t");
          break;
        default:
          if (c < 0x20)
          {
            out.append(String.format("\\u%04x", (int) c));
          }
          else
          {
            out.append(c);
          }
      }
    }
    return out.append('"').toString();
  }

  /**
   * A JSON array of the given strings.
   */
  static String array(String... values)
  {
    StringBuilder out = new StringBuilder("[");
    for (int i = 0; i < values.length; i++)
    {
      out.append(i == 0 ? "" : ",").append(quote(values[i]));
    }
    return out.append(']').toString();
  }

  /**
   * Writes one JSON object, member by member, in the order they are added.
   */
  static final class Obj
  {

    private final StringBuilder out = new StringBuilder("{");

    /**
     * Adds a string member.
     */
    Obj put(String key, String value)
    {
      return raw(key, quote(value));
    }

    /**
     * Adds a number member.
     */
    Obj put(String key, long value)
    {
      return raw(key, Long.toString(value));
    }

    /**
     * Adds a boolean member.
     */
    Obj put(String key, boolean value)
    {
      return raw(key, Boolean.toString(value));
    }

    /**
     * Adds a member whose value is already JSON text (an object or an array).
     */
    Obj raw(String key, String json)
    {
      if (out.length() > 1)
      {
        out.append(',');
      }
      out.append(quote(key)).append(':').append(json);
      return this;
    }

    @Override
    public String toString()
    {
      return out + "}";
    }
  }

  // Reader

  private Object readValue()
  {
    skipSpace();
    if (pos >= text.length())
    {
      throw error("unexpected end");
    }
    char c = text.charAt(pos);
    switch (c)
    {
      case '{':
        return readObject();
      case '[':
        return readArray();
      case '"':
        return readString();
      case 't':
        return readLiteral("true", Boolean.TRUE);
      case 'f':
        return readLiteral("false", Boolean.FALSE);
      case 'n':
        return readLiteral("null", null);
      default:
        return readNumber();
    }
  }

  private Map<String, Object> readObject()
  {
    Map<String, Object> map = new LinkedHashMap<>();
    pos++;
    skipSpace();
    if (peek() == '}')
    {
      pos++;
      return map;
    }
    while (true)
    {
      skipSpace();
      if (peek() != '"')
      {
        throw error("expected a key");
      }
      String key = readString();
      skipSpace();
      expect(':');
      map.put(key, readValue());
      skipSpace();
      if (peek() == ',')
      {
        pos++;
      }
      else
      {
        expect('}');
        return map;
      }
    }
  }

  private List<Object> readArray()
  {
    List<Object> list = new ArrayList<>();
    pos++;
    skipSpace();
    if (peek() == ']')
    {
      pos++;
      return list;
    }
    while (true)
    {
      list.add(readValue());
      skipSpace();
      if (peek() == ',')
      {
        pos++;
      }
      else
      {
        expect(']');
        return list;
      }
    }
  }

  private String readString()
  {
    StringBuilder out = new StringBuilder();
    pos++;
    while (true)
    {
      if (pos >= text.length())
      {
        throw error("unterminated string");
      }
      char c = text.charAt(pos++);
      if (c == '"')
      {
        return out.toString();
      }
      if (c != '\\')
      {
        out.append(c);
        continue;
      }
      if (pos >= text.length())
      {
        throw error("unterminated escape");
      }
      char e = text.charAt(pos++);
      switch (e)
      {
        case 'b':
          out.append('\b');
          break;
        case 'f':
          out.append('\f');
          break;
        case 'n':
          out.append('\n');
          break;
        case 'r':
          out.append('\r');
          break;
        case 't':
          out.append('\t');
          break;
        case 'u':
          if (pos + 4 > text.length())
          {
            throw error("short unicode escape");
          }
          out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
          pos += 4;
          break;
        default:
          // \" \\ \/ stand for the character itself.
          out.append(e);
      }
    }
  }

  private Object readLiteral(String word, Object value)
  {
    if (!text.startsWith(word, pos))
    {
      throw error("unknown literal");
    }
    pos += word.length();
    return value;
  }

  private Double readNumber()
  {
    int start = pos;
    while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
    {
      pos++;
    }
    try
    {
      return Double.valueOf(text.substring(start, pos));
    }
    catch (NumberFormatException e)
    {
      throw error("bad value");
    }
  }

  private void skipSpace()
  {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
    {
      pos++;
    }
  }

  private char peek()
  {
    return pos < text.length() ? text.charAt(pos) : '\0';
  }

  private void expect(char c)
  {
    if (peek() != c)
    {
      throw error("expected '" + c + "'");
    }
    pos++;
  }

  private IllegalArgumentException error(String message)
  {
    return new IllegalArgumentException("Invalid JSON at " + pos + ": " + message);
  }
}
