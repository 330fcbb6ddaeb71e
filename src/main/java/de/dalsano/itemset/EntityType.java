package de.dalsano.itemset;

/**
 * The kinds of {@link IEntity}. The declaration order is the sort order.
 */
public enum EntityType {

	Item, Property, Statement;

	/**
	 * @return the kind of the entity
	 * @throws IllegalArgumentException if it is none of the three
	 */
	public static EntityType getType(IEntity entity) {
		if (entity instanceof IItem) {
			return Item;
		}
		if (entity instanceof IProperty) {
			return Property;
		}
		if (entity instanceof IStatement) {
			return Statement;
		}
		throw new IllegalArgumentException("Unknown kind of entity: " + entity);
	}

}
