/*
 * Parses a length-prefixed app resource record into AppResourceData: id, type, name, version, and
 * content carried as two consecutive fields that are joined. For the STRINGS and COLORS types, the
 * joined content is parsed again with the same cursor as a counted list of key/value pairs. Other
 * types keep the content as raw text.
 */
package br.com.ralvelio.a900.providers.layoutreaders;

import br.com.ralvelio.a900.enums.AppResourceType;
import br.com.ralvelio.a900.vo.AppResourceData;

import java.util.HashMap;

public class RalvelioAppResourceLayoutReader
{
	private int readingIndex;

	/**
	 * Uses the same five-digit prefix as the app layout reader, but parses it as an int, so
	 * lengths up to 99999 are accepted.
	 */
	private int getNextLength(String data)
	{
		int value = Integer.valueOf(data.substring(this.readingIndex, this.readingIndex + 5));
		this.readingIndex += 5;

		return value;
	}

	public AppResourceData read(String data)
	{
        AppResourceData response = new AppResourceData();
        int length;
        String contentFirstPart;
        String contentSecondPart;
        String content;
        HashMap<String, String> keyValueData;
        int items;
        String key;
        String value;
		this.readingIndex = 0;

		length = this.getNextLength(data);
        response.setResourceId(Integer.valueOf(data.substring(this.readingIndex, this.readingIndex + length)));
        this.readingIndex += length;

        length = this.getNextLength(data);
        // The type has to be read before the content because the branch below uses it to decide
        // how the content is read.
        response.setResourceType(AppResourceType.fromValue(Integer.valueOf(data.substring(this.readingIndex, this.readingIndex + length))));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setResourceName(data.substring(this.readingIndex, this.readingIndex + length));
        this.readingIndex += length;

        length = this.getNextLength(data);
        response.setResourceVersion(Integer.valueOf(data.substring(this.readingIndex, this.readingIndex + length)));
        this.readingIndex += length;

        length = this.getNextLength(data);
        contentFirstPart = data.substring(this.readingIndex, this.readingIndex + length);
        this.readingIndex += length;

        length = this.getNextLength(data);
        contentSecondPart = data.substring(this.readingIndex, this.readingIndex + length);
        this.readingIndex += length;

        // Each of the two content fields has its own prefix of at most 99999, and joining them
        // restores the content in order.
        content = contentFirstPart + contentSecondPart;

        if (response.getResourceType() == AppResourceType.STRINGS || response.getResourceType() == AppResourceType.COLORS)
        {
            keyValueData = new HashMap<String, String>();
            // From here the cursor points into content rather than data, starting just after the
            // five-digit item count. For example, content "00001" "00003key" "00005value" gives
            // one pair, key=value.
            items = Integer.valueOf(content.substring(0, 5));
            this.readingIndex = 5;

            for (int i = 0; i < items; i++)
            {
				length = this.getNextLength(content);
				key = content.substring(this.readingIndex, this.readingIndex + length);
            	this.readingIndex += length;

				length = this.getNextLength(content);
            	value = content.substring(this.readingIndex, this.readingIndex + length);
            	this.readingIndex += length;

            	// A repeated key replaces the earlier value, because HashMap.put overwrites.
            	keyValueData.put(key, value);
            }

            // For these types only keyValueContent is set; content is left unset.
            response.setKeyValueContent(keyValueData);
        }
        else
        {
            response.setContent(content);
        }

		return response;
	}
}
