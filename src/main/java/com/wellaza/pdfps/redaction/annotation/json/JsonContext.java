/*
 * Adapts a Gson JsonObject to the Context interface, answering lookups by property name and
 * wrapping nested objects in new JsonContext instances. Each instance builds one AnnotationModel
 * over itself at construction, and getAnnotation returns that same model every time.
 */
package com.wellaza.pdfps.redaction.annotation.json;

import com.wellaza.pdfps.redaction.model.AttributeReader;
import com.wellaza.pdfps.redaction.model.AnnotationView;
import com.wellaza.pdfps.redaction.annotation.api.Context;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsonContext extends AttributeReader
{

	private final JsonObject json;
	private final AnnotationModel annotation;

	public JsonContext (JsonObject json)
	{
		super();
		this.json = json;
		annotation = new AnnotationModel(this);
	}

	@Override
	public String getString (String name)
	{
		JsonElement prop = json.get(name);
		// Absent names give null; present values go through Gson's getAsString, so numbers come
		// back as text.
		return prop == null ? null : prop.getAsString();
	}

	public JsonArray getJsonArray (String name)
	{
		JsonElement prop = json.get(name);
		return prop == null ? null : prop.getAsJsonArray();
	}

	public Object[] getArray (String name)
	{
		JsonElement prop = json.get(name);
		// An absent name gives an empty array rather than null, so getFontStyle can loop without
		// checking; each element becomes a string.
		if (prop == null)
			return new String[0];

		JsonArray array = prop.getAsJsonArray();
		ArrayList<String> list = new ArrayList<>(array.size());
		for (JsonElement value : array)
		{
			list.add(value.getAsString());
		}
		return list.toArray();
	}

	@Override
	public Double getDouble (String name, Double dft)
	{
		JsonElement prop = json.get(name);
		// The default applies only when the name is absent.
		if (prop == null)
			return dft;

		return prop.getAsDouble();
	}

	@Override
	public Integer getInteger (String name, Integer dft)
	{
		JsonElement prop = json.get(name);
		return prop == null ? dft : prop.getAsInt();
	}

	@Override
	public String getRawString (String name)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getKind ()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName ()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Context getSubContext (String name)
	{
		JsonElement prop = json.get(name);
		// Each call wraps the object anew, so repeated calls share no annotation model or caches.
		return prop == null ? null : new JsonContext(prop.getAsJsonObject());
	}

	@Override
	public List<Context> getSubContexts (String... names)
	{
		// Names form a path in which earlier names descend through the first object of their
		// array, and the last name's array yields one context per object entry. E.g.
		// ("lineGroups", "lines") returns only the first group's lines. A missing or non-array
		// step gives an empty list.
		JsonObject o = json;
		for (int i = 0; i < names.length; ++i)
		{
			String name = names[i];
			if (o == null)
				return Collections.emptyList();

			JsonElement prop = o.get(name);
			if (prop == null)
				return Collections.emptyList();

			if (!prop.isJsonArray())
				return Collections.emptyList();
			JsonArray array = prop.getAsJsonArray();

			if (i == names.length - 1)
			{
				List<Context> contexts = new ArrayList<Context>();
				for (JsonElement arrayEntry : array)
				{
					if (arrayEntry != null && arrayEntry.isJsonObject())
						contexts.add(new JsonContext(arrayEntry.getAsJsonObject()));
				}
				return contexts;
			}
			else
			{
				if (array.size() == 0 || !array.get(0).isJsonObject())
					return Collections.emptyList();
				o = array.get(0).getAsJsonObject();
			}
		}

		// Reached only when names is empty.
		throw new IllegalStateException("getSubContexts() function passed beyond rubicon.");
	}

	@Override
	public AnnotationView getAnnotation ()
	{
		return annotation;
	}

}
