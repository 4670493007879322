/*
 * Keeps every root DTO in memory and rewrites the whole data file after each save or delete. The
 * file is written with java.beans.XMLEncoder and read once in the constructor, or the seed
 * resource is read when the file does not exist. Every public instance method is synchronized on
 * the store and hands out serialization copies, so a caller's changes reach the store only through
 * save. Before storing, save removes children marked deleted, clears the state flags and stamps
 * the modification data. getInstance gives one shared store, and the constructor can also build
 * one on any other file.
 */
package org.evtara.ejb;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.evtara.base.BaseDTO;
import org.evtara.exceptions.MtsException;
import org.evtara.util.LogUtils;

/**
 * The one store of the middle tier: the root DTOs of every class, keyed by uuid, with their
 * children inside them. It hands out copies, writes its whole content to the data file (setting
 * evtara.data.file) after each change and reads it at start; without a data file it starts from
 * the seed data in the WAR.
 */
public class MtsStore {

    private static final LogUtils logger = LogUtils.getLogger(MtsStore.class);
    private static final String SEED_RESOURCE = "/org/evtara/ejb/seed-data.xml";
    /**
     * Set lazily by getInstance under the class lock. Once it is set, later changes to the setting
     * are ignored.
     */
    private static MtsStore instance;

    private final File dataFile;
    /**
     * The outer key is the DTO class name and the inner key is the uuid. LinkedHashMap keeps the
     * first insertion order, so findAll and the file follow load and insert order. Putting an
     * existing uuid again keeps its position.
     */
    private Map<String, Map<String, BaseDTO>> data;

    public MtsStore(File dataFile) {
        this.dataFile = dataFile;
        // Loading happens at once, and a read failure throws IllegalStateException, so no store is
        // ever built on an unreadable file.
        load();
    }

    /**
     * The store of this process, on the file that the setting evtara.data.file names.
     */
    public static synchronized MtsStore getInstance() {
        if (instance == null) {
            // Without the setting, the file is .evtara/evtara-data.xml under the user's home
            // directory.
            instance = new MtsStore(new File(System.getProperty("evtara.data.file",
                    System.getProperty("user.home") + File.separator + ".evtara" + File.separator + "evtara-data.xml")));
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void load() {
        final String METHODNAME = "load ";
        data = new LinkedHashMap<>();
        try (InputStream inputStream = dataFile.exists()
                ? new BufferedInputStream(new FileInputStream(dataFile))
                : MtsStore.class.getResourceAsStream(SEED_RESOURCE)) {
            // getResourceAsStream gives null when the seed resource is absent, and the store then
            // starts empty.
            if (inputStream != null) {
                try (XMLDecoder decoder = new XMLDecoder(inputStream, null, e -> logger.error(METHODNAME, e))) {
                    // The first object must be a List of BaseDTO, as write produces. DTOs are
                    // grouped by runtime class, and a later DTO with the same uuid in the same
                    // class replaces the earlier one.
                    List<BaseDTO> dtos = (List<BaseDTO>) decoder.readObject();
                    for (BaseDTO dto : dtos) {
                        getClassMap(dto.getClass()).put(dto.getUuid(), dto);
                    }
                }
            }
            logger.info(METHODNAME, "read ", dataFile.exists() ? dataFile : SEED_RESOURCE);
        } catch (Exception e) {
            // Every failure, including a wrong root type, is wrapped so that construction fails.
            throw new IllegalStateException("The data file " + dataFile + " cannot be read: " + e.getMessage(), e);
        }
    }

    private void write() throws MtsException {
        // Flattens the class maps, in class order and then insertion order, into the single list
        // that load reads back.
        List<BaseDTO> dtos = new ArrayList<>();
        for (Map<String, BaseDTO> classMap : data.values()) {
            dtos.addAll(classMap.values());
        }
        dataFile.getAbsoluteFile().getParentFile().mkdirs();
        // Writing to a sibling .tmp file first means a failed encode leaves the previous data file
        // as it was.
        File tempFile = new File(dataFile.getPath() + ".tmp");
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
                XMLEncoder encoder = new XMLEncoder(outputStream)) {
            // Errors reported through the encoder's listener are only logged and do not raise
            // MtsException.
            encoder.setExceptionListener(e -> logger.error("write ", e));
            encoder.writeObject(dtos);
        } catch (Exception e) {
            throw new MtsException("The data file " + dataFile + " cannot be written: " + e.getMessage(), e);
        }
        // If the first rename fails, as it does where renameTo cannot replace an existing file,
        // the old file is deleted and the rename is tried again. Only when both attempts fail is
        // MtsException thrown.
        if (!tempFile.renameTo(dataFile) && !(dataFile.delete() && tempFile.renameTo(dataFile))) {
            throw new MtsException("The data file " + dataFile + " cannot be replaced");
        }
    }

    private Map<String, BaseDTO> getClassMap(Class<?> dtoClass) {
        // Keyed by the exact class name, so an instance of a subclass lives in its own map. A read
        // for a class with no entries also adds an empty map.
        return data.computeIfAbsent(dtoClass.getName(), k -> new LinkedHashMap<>());
    }

    public synchronized <T extends BaseDTO> List<T> findAll(Class<T> dtoClass) {
        List<T> result = new ArrayList<>();
        for (BaseDTO dto : getClassMap(dtoClass).values()) {
            // Each element is a fresh copy, so callers may change it without touching the stored
            // DTO.
            result.add(dtoClass.cast(copy(dto)));
        }
        return result;
    }

    /**
     * The stored DTO whose primary key equals the given one, or null.
     */
    public synchronized <T extends BaseDTO> T find(Class<T> dtoClass, Object primaryKey) {
        T result = null;
        for (BaseDTO dto : getClassMap(dtoClass).values()) {
            // This is a linear scan in insertion order, and the first match wins. A null
            // primaryKey never matches a non-null key.
            if (dto.getPrimaryKey().equals(primaryKey)) {
                result = dtoClass.cast(copy(dto));
                break;
            }
        }
        return result;
    }

    /**
     * Stores a copy without its deleted children, all states cleared and the last modification
     * stamped, writes the data file and returns a copy of what is stored.
     */
    public synchronized <T extends BaseDTO> T save(T dto, String userId) throws MtsException {
        @SuppressWarnings("unchecked")
        T stored = (T) copy(dto);
        Date now = new Date();
        clean(stored, userId, now);
        stored.setLastModId(userId);
        stored.setLastModDatetime(now);
        // The in-memory map changes before write, so if write throws, the store in memory already
        // holds the new DTO while the file does not.
        getClassMap(stored.getClass()).put(stored.getUuid(), stored);
        write();
        @SuppressWarnings("unchecked")
        T result = (T) copy(stored);
        return result;
    }

    public synchronized void delete(BaseDTO dto) throws MtsException {
        // Removes by uuid only, and the children go with their root. An unknown uuid still
        // rewrites the file.
        getClassMap(dto.getClass()).remove(dto.getUuid());
        write();
    }

    private void clean(BaseDTO dto, String userId, Date now) {
        // A child that is unchanged and already stamped keeps its older stamp, while a new or
        // updated child gets now. The root is stamped unconditionally afterwards in save.
        if (dto.isNew() || dto.isUpdated() || dto.getLastModDatetime() == null) {
            dto.setLastModId(userId);
            dto.setLastModDatetime(now);
        }
        dto.setNew(false);
        dto.setUpdated(false);
        dto.setDeleted(false);
        // iterator.remove drops a deleted child while iterating, and that child's own children go
        // with it. Survivors are cleaned recursively.
        for (List<BaseDTO> children : dto.getChildDTOMap().values()) {
            Iterator<BaseDTO> iterator = children.iterator();
            while (iterator.hasNext()) {
                BaseDTO child = iterator.next();
                if (child.isDeleted()) {
                    iterator.remove();
                } else {
                    clean(child, userId, now);
                }
            }
        }
        // An embedded DTO (a property holding a DTO, e.g. a relation's document) is cleaned too.
        try {
            // Only readable properties whose type is a BaseDTO subtype are followed, so getClass
            // and plain values are skipped.
            for (PropertyDescriptor property : Introspector.getBeanInfo(dto.getClass()).getPropertyDescriptors()) {
                if (property.getReadMethod() != null && BaseDTO.class.isAssignableFrom(property.getPropertyType())) {
                    BaseDTO embedded = (BaseDTO) property.getReadMethod().invoke(dto);
                    if (embedded != null) {
                        clean(embedded, userId, now);
                    }
                }
            }
        } catch (ReflectiveOperationException | IntrospectionException e) {
            throw new IllegalStateException("clean failed: " + e.getMessage(), e);
        }
    }

    /**
     * A deep copy through serialization.
     */
    public static Serializable copy(Serializable object) {
        // Every object reachable from the argument must be Serializable, or IllegalStateException
        // is thrown. The copy shares no objects with the original.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (Serializable) in.readObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("copy failed: " + e.getMessage(), e);
        }
    }
}
