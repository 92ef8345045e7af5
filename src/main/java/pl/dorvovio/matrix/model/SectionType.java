package pl.dorvovio.matrix.model;

/**
 * Its mean to handle types of singe sections deal with act section data
 *
 */
public enum SectionType {
  /**
   * Constant names are in mixed case, so code that maps names must keep them exactly as written.
   */
  news,
    contacts,
    support,
    orders,
    products,
    workplace,
    knowledge,
    settings,
    categories,
    uiStartTabulator,
    service_desk,
    dashboard,
    global_settings
}
