/*
 * Finds which bean properties differ between two objects of one type, using Spring's property
 * descriptors and reflective getter calls, and joins their names with commas. Each finder passes
 * its own names to skip.
 */
package com.zallavia.helper.utils;

import com.zallavia.paracloud.element.PrivacyGatewayMappingElement;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.ReflectionUtils;

/**
 * The comparison the policy diff finders share: the readable properties of two policy elements, in
 * name order. Null, empty strings and empty lists count as the same; lists are compared element by
 * element in order; a gateway mapping is compared by its gateway names only.
 */
final class PolicyPropertyDiff {

	private PolicyPropertyDiff() {
	}

	/**
	 * The names of the properties of type that differ between existing and updated (either may be
	 * null), comma-separated, or "" when none does; the ignored properties are not compared.
	 */
	static String changedProperties(Class<?> type, Object existing, Object updated, String... ignored) {
		List<String> skipped = Arrays.asList(ignored);
		List<String> changed = new ArrayList<>();
		for (PropertyDescriptor property : BeanUtils.getPropertyDescriptors(type)) {
			// Write-only properties have no getter to call, and "class" comes from
			// Object.getClass, so both are skipped.
			if (property.getReadMethod() == null || "class".equals(property.getName())
					|| skipped.contains(property.getName())) {
				continue;
			}
			Object before = value(property, existing);
			Object after = value(property, updated);
			// For example, null against an empty list counts as unchanged, since both are empty.
			// "a" against null counts as changed. A boolean false is not empty, so false against
			// true counts as changed.
			if (!(ObjectUtils.isEmpty(before) && ObjectUtils.isEmpty(after)) && !Objects.equals(before, after)) {
				changed.add(property.getName());
			}
		}
		// For example, edits to blocked and maxVersions give "blocked, maxVersions".
		return String.join(", ", changed);
	}

	private static Object value(PropertyDescriptor property, Object bean) {
		// A null bean reads as null for every property, so against a null existing side every
		// non-empty property of updated counts as changed.
		Object value = bean == null ? null : ReflectionUtils.invokeMethod(property.getReadMethod(), bean);
		return value instanceof PrivacyGatewayMappingElement
				? ((PrivacyGatewayMappingElement) value).getPrivacyGatewayNames() : value;
	}
}
