package ru.evvalin.archmage.android.app;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A file sent as one part of a MultipartRequest: its name and its bytes.
 */
@Getter
@AllArgsConstructor
public class PostFile implements Serializable {
	private String name;
	private byte[] data;
}
