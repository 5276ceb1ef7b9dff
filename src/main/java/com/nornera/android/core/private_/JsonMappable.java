package com.nornera.android.core.private_;

import java.io.Serializable;

/**
 * A JSON model that is also Serializable, so it can travel in a Bundle. Every field type of an
 * implementation must be Serializable too.
 */
public interface JsonMappable extends JsonParseable, Serializable
{
}
