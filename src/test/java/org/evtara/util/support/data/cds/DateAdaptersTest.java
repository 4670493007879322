package org.evtara.util.support.data.cds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * The vMR date adapters turn ISO text into dates and back.
 */
class DateAdaptersTest {

    @Test
    void dateTimeThereAndBack() {
        Adapter1 adapter = new Adapter1();
        LocalDateTime value = adapter.unmarshal("2024-03-01T10:15:30");
        assertEquals(LocalDateTime.of(2024, 3, 1, 10, 15, 30), value);
        assertEquals("2024-03-01T10:15:30", adapter.marshal(value));
        assertNull(adapter.unmarshal(null));
    }

    @Test
    void dateThereAndBack() {
        Adapter2 adapter = new Adapter2();
        LocalDate value = adapter.unmarshal("2024-03-01");
        assertEquals(LocalDate.of(2024, 3, 1), value);
        assertEquals("2024-03-01", adapter.marshal(value));
        assertNull(adapter.marshal(null));
    }
}
