/*
 * Runs the `ServiceDiscoveryCb` client and processor against each other without a network.
 * `LoopbackTransport` collects what the client writes. On flush it runs the processor over that
 * buffer and puts the answer in a second buffer, which the client then reads. The `Iface`
 * implementation appends every argument it gets to `calls`, in order, and returns fixed values.
 * This lets the test check both the results the client sees and what reached the server side. A
 * second test sends an `EndpointDiscovery` call through the same transport and expects the
 * processor to reject it.
 */
package com.amazon.whisperlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;

/** A generated Client calling a generated Processor over an in-memory transport. */
public class ServiceDiscoveryCbTest {

    /** Hands each flushed request to the processor and lets the client read its reply. */
    private static class LoopbackTransport extends TTransport {
        /**
         * `request` gathers the client's outgoing bytes until flush. `reply` holds the processor's
         * answer for the client to read.
         */
        private final TMemoryBuffer request = new TMemoryBuffer(256);
        private final TMemoryBuffer reply = new TMemoryBuffer(256);
        private final TProcessor processor;

        LoopbackTransport(TProcessor processor) {
            this.processor = processor;
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        /**
         * A thrift client writes, flushes and then reads. By the time it reads, flush has already
         * filled `reply`.
         */
        @Override
        public int read(byte[] buf, int off, int len) {
            return reply.read(buf, off, len);
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            request.write(buf, off, len);
        }

        /**
         * The server side runs here, synchronously on the caller's thread. The processor reads the
         * message from `request` and writes the response into `reply`. Its `TException` is wrapped
         * because `flush` declares only `TTransportException`.
         */
        @Override
        public void flush() throws TTransportException {
            try {
                processor.process(new TBinaryProtocol(request), new TBinaryProtocol(reply));
            } catch (TException e) {
                throw new TTransportException(e);
            }
        }
    }

    /**
     * Shared by both handler methods. `servicesUpdate` appends two entries (filter, then list) and
     * `refreshComplete` appends one. So after the first test the expected list is filter,
     * endpoints, filter.
     */
    private final List<Object> calls = new ArrayList<>();
    private final TProtocol protocol = new TBinaryProtocol(new LoopbackTransport(
            new ServiceDiscoveryCb.Processor<>(new ServiceDiscoveryCb.Iface() {
                @Override
                public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> list) {
                    calls.add(filter);
                    calls.add(list);
                    // `servicesUpdate` returns true and `refreshComplete` returns false, so the
                    // two results can be told apart on the client.
                    return true;
                }

                @Override
                public boolean refreshComplete(Map<String, String> filter) {
                    calls.add(filter);
                    return false;
                }
            })));

    @Test
    public void clientGetsProcessorResults() throws Exception {
        ServiceDiscoveryCb.Client client = new ServiceDiscoveryCb.Client.Factory().getClient(protocol);
        Map<String, String> filter = Collections.singletonMap("sid", "svc.a");
        List<ServiceEndpointData> endpoints = Arrays.asList(new ServiceEndpointData(
                new Device("TV", "uuid-1", 1), new Description("svc.a", "A", 2, 0, 0, (short) 1),
                Arrays.asList("inet")));

        assertTrue(client.servicesUpdate(filter, endpoints));
        assertFalse(client.refreshComplete(filter));
        assertEquals(Arrays.asList(filter, endpoints, filter), calls);
    }

    @Test
    public void unknownMethodGetsApplicationException() throws Exception {
        // The same protocol serves as input and output. The `refresh` message this client writes
        // is handed to the `ServiceDiscoveryCb` processor, which has no handler by that name and
        // answers with an exception.
        EndpointDiscovery.Client client = new EndpointDiscovery.Client(protocol, protocol);
        try {
            client.refresh(Collections.singletonMap("sid", "svc.a"), null);
            fail("refresh is not a ServiceDiscoveryCb method");
        } catch (TApplicationException e) {
            assertEquals(TApplicationException.UNKNOWN_METHOD, e.getType());
        }
        // The handler was never called for the unknown method, so nothing was recorded.
        assertTrue(calls.isEmpty());
    }
}
