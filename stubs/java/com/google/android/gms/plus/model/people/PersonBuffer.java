/*
 * Stand-in for Google+'s person buffer: the people of one load.
 */
package com.google.android.gms.plus.model.people;

import java.util.Iterator;
import java.util.List;

public class PersonBuffer implements Iterable<Person> {
	private final List<Person> m_people;

	public PersonBuffer(List<Person> p_people) {
		m_people = p_people;
	}

	public int getCount() {
		return m_people.size();
	}

	public Iterator<Person> iterator() {
		return m_people.iterator();
	}
}
