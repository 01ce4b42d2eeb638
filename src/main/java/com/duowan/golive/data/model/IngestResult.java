/*
 * Response wrapper exposing the ingest servers as a list in the order received.
 */
package com.duowan.golive.data.model;

import java.util.List;

/**
 * The ingest servers, best first.
 */
public class IngestResult {
    private List<Ingest> ingests;

    public List<Ingest> getIngests() {
        return ingests;
    }
}
