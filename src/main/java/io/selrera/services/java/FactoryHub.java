/*
 * Gives the hub its identity from files on disk, read once when the object is built. The device
 * uuid, secret and board serial come from fixed factory files. The session uuid is read from a
 * data file or, on first run, generated at random and written there so later starts reuse it. The
 * getters only return the stored fields and do no I/O, and initialize does nothing, so the values
 * are ready as soon as the constructor returns.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Hub;
import io.selrera.core.service.Service2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FactoryHub extends Hub {
    private static final Logger logger = LoggerFactory.getLogger(FactoryHub.class);

    private String uuid;
    private String sessionUuid;
    private String secret;
    private String boardSerial;

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    public FactoryHub() {
        try {
            // Each value is trimmed to drop trailing newlines from the file. One IOException
            // aborts the rest of the block, so every field read after the failing file stays null;
            // for example, a missing uuid file leaves all four fields null.
            uuid = new String(Files.readAllBytes(Paths.get("/factory_info/uuid")), StandardCharsets.UTF_8).trim();
            if (Files.exists(Paths.get("/data/session_uuid"))) {
                sessionUuid = new String(Files.readAllBytes(Paths.get("/data/session_uuid")), StandardCharsets.UTF_8).trim();
                logger.debug("read hub session uuid: " + sessionUuid);
            } else {
                sessionUuid = UUID.randomUUID().toString();
                logger.debug("created new hub session uuid: " + sessionUuid);
                Files.write(Paths.get("/data/session_uuid"), sessionUuid.getBytes());
            }
            secret = new String(Files.readAllBytes(Paths.get("/factory_info/secret")), StandardCharsets.UTF_8).trim();
            boardSerial = new String(Files.readAllBytes(Paths.get("/factory_info/board_serial")), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            logger.error("", e);
        }
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getFirmwareVersion() {
        return sessionUuid;
    }

    @Override
    public String getSerialNumber() {
        return secret;
    }

    @Override
    public String getHardwareVersion() {
        return boardSerial;
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {}
}
