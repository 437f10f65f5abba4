/*
 * Describes which stored items to delete by type, name, id, timestamp range and a state value;
 * TaskConfig members delegate to config.
 */
package com.tm.y.config

data class DeleteTaskConfig(val typeToDelete: String,
                            val nameToDelete: String,
                            val idToDelete: String,
                            val startTsToDelete: Long,
                            val endTsToDelete: Long,
                            val statesToDelete: Int,
                            val config: EventTaskConfig): TaskConfig by config
