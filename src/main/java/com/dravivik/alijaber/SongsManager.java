package com.dravivik.alijaber;

/** The player creates one; the soras come from the model package. */
public class SongsManager {
}
