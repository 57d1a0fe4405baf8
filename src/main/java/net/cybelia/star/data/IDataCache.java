/*
 * User implements this, writing and reading its four cached fields in matching order.
 */
package net.cybelia.star.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Flat binary cache of an object: loadData reads back what saveData wrote, field by field, in the
 * same order. Implementations handle IOException themselves.
 */
public interface IDataCache {
	void saveData(DataOutputStream dos);

	void loadData(DataInputStream dis);
}
