/*
 * Current song, filled by ModelMapper, with songDuration in milliseconds.
 */
package com.garraren.streaming.model;

import java.net.URL;

public class NowPlayingDataModel {

	public String artistName="";
	 public String songName = "";
	 public int songDuration = 0;
	 public URL albumArtImageLink=null;
}
