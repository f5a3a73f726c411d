package de.obvara.model.common.file;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The nodes of the stored file trees.
 */
public interface DBNodeRepository extends JpaRepository<DBNode, Integer> {

}
