/*
 * Builds a list of provinces, each with its cities, from SAX callbacks. startElement opens a
 * province or a city and takes names from its attributes; endElement files a closed city into its
 * province and a closed province into the list, and overrides names with non-empty name or ename
 * element text. A city opened outside a province is ignored, and startDocument empties the
 * previous result.
 */
package com.talmeria.main.zmit2.yimin;

import com.talmeria.main.zmit2.bean.CityItemBean;
import com.talmeria.main.zmit2.bean.ProvienceBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the province/city list in assets/province_data.xml:
 *
 * <pre>
 * &lt;root&gt;
 *   &lt;province name="广东" ename="Guangdong"&gt;
 *     &lt;city name="广州" ename="Guangzhou"/&gt;
 *   &lt;/province&gt;
 * &lt;/root&gt;
 * </pre>
 *
 * Names may also be given as child elements (&lt;name&gt;, &lt;ename&gt;) instead of attributes.
 * Elements nested below a city (districts) are ignored.
 */
public class XmlParserHandler extends DefaultHandler {
	private final List<ProvienceBean> provinceList = new ArrayList<ProvienceBean>();
	private ProvienceBean province;
	private CityItemBean city;
	/** Number of open elements below the current city. */
	private int nested;
	private final StringBuilder text = new StringBuilder();

	public List<ProvienceBean> getDataList() {
		return provinceList;
	}

	@Override
	public void startDocument() throws SAXException {
		// The same list object is reused across parses, so a list taken from getDataList is
		// emptied by the next parse.
		provinceList.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String tag = tagName(localName, qName);
		// Text is collected per element, so only the text after the last opened tag reaches
		// endElement.
		text.setLength(0);
		if (city != null) {
			// Every element opened inside a city raises the depth, so a name element directly in
			// the city reaches 1.
			nested++;
		}
		if ("province".equals(tag)) {
			province = new ProvienceBean();
			province.setName(attr(attributes, "name"));
			province.setEname(englishName(attributes));
			province.setList(new ArrayList<CityItemBean>());
		} else if ("city".equals(tag) && province != null) {
			city = new CityItemBean();
			nested = 0;
			city.setName(attr(attributes, "name"));
			city.setEname(englishName(attributes));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String tag = tagName(localName, qName);
		String value = text.toString().trim();
		text.setLength(0);
		// A tag counts as direct when no city is open or it closes at depth 1: in city, district,
		// name the name closes at depth 2 and is ignored, while the district closes at 1.
		boolean direct = city == null || nested-- == 1;
		if ("city".equals(tag)) {
			if (city != null && province != null) {
				province.getList().add(city);
			}
			city = null;
		} else if ("province".equals(tag)) {
			if (province != null) {
				provinceList.add(province);
			}
			province = null;
		} else if ("name".equals(tag) && value.length() > 0 && direct) {
			if (city != null) {
				city.setName(value);
			} else if (province != null) {
				province.setName(value);
			}
		} else if (("ename".equals(tag) || "enname".equals(tag)) && value.length() > 0 && direct) {
			if (city != null) {
				city.setEname(value);
			} else if (province != null) {
				province.setEname(value);
			}
		}
	}

	private static String tagName(String localName, String qName) {
		String tag = localName != null && localName.length() > 0 ? localName : qName;
		// Parsers that are not namespace-aware leave localName empty, so qName is used;
		// lower-casing lets Province match too.
		return tag == null ? "" : tag.toLowerCase();
	}

	private static String attr(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}

	/** English name: "ename", else "enname", else the Chinese name. */
	private static String englishName(Attributes attributes) {
		String value = attributes.getValue("ename");
		if (value == null) {
			value = attributes.getValue("enname");
		}
		if (value == null) {
			value = attributes.getValue("name");
		}
		return value == null ? "" : value;
	}
}
