package lanrilia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class LanriLia {

	public static void main(String[] args) {
		
		JFileChooser abrirArchivo = new JFileChooser(); //Representa el Dialog para Guardar o Abrir el Archivo
        FileNameExtensionFilter filtro = new FileNameExtensionFilter("XLSX", "xlsx");  //Filtro par el Dialog
        abrirArchivo.setFileFilter(filtro);
        
        if (abrirArchivo.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) { //Se abre el Dialog
	        
        	// The dialog can still be switched to all files, so the extension is checked again.
        	// Lowercasing also accepts ".XLSX".
        	if (abrirArchivo.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".xlsx")) { //Se verifica que el Archivo Seleccionado sea un XLSX
		        
	        	String indexSheet = JOptionPane.showInputDialog("Digite el numero de la hoja a leer");
	        	String rootFile = abrirArchivo.getSelectedFile().getAbsolutePath();        	
	        	
	        	String respuesta;
	        	try {
	        		respuesta = readXlsx(Integer.valueOf(indexSheet), rootFile);
	        	} catch (NumberFormatException ex) { // Si se cancelo o no se digito un numero
	        		respuesta = "Error al Crear el archivo: \nNumero de Hoja no valido";
	        	}
	        	
	        	// Success and failure are told apart only by the colon. Every error message starts
	        	// with "Error al Crear el archivo:" and the success message has none, so new
	        	// messages must keep that rule.
	        	if (respuesta.split(":").length > 1)
	        	{
	        		JOptionPane.showMessageDialog(null, respuesta, "Tutorial Java con Marcelo", JOptionPane.ERROR_MESSAGE);
	    			
	        	}else{
	        		JOptionPane.showMessageDialog(null, respuesta, "Tutorial Java con Marcelo", JOptionPane.INFORMATION_MESSAGE);
	        	}
		        
	        } else { // Si el Archivo Seleccionado no es un XLSX
				
				JOptionPane.showMessageDialog(null, "Debes Elejir un Archivo Valido Excel XLSX", "Tutorial Java con Marcelo", JOptionPane.ERROR_MESSAGE);
			}
        } else { // Si no se Seleciono algun Archivo
			
			JOptionPane.showMessageDialog(null, "Debes Elejir un Archivo", "Tutorial Java con Marcelo", JOptionPane.WARNING_MESSAGE);
		}
	}

	
	public static void readXls() {
        
        try {
            String FILE_NAME = "E:/alumnos.xls";
            File myFile = new File(FILE_NAME);    //Creamos un objeto FileInputStream que obtendrá la información del fichero
            FileInputStream fis = new FileInputStream(myFile);    //Se crea una instancia de la clase HSSFWorkBook que representa la hoja excel
            HSSFWorkbook myWorkBook = new HSSFWorkbook(fis);
            HSSFSheet mySheet = myWorkBook.getSheetAt(0);
            Iterator<Row> rowIterator = mySheet.iterator();     //Obtenemos un iterador para recorrer las flas
            Row row;
            
            while (rowIterator.hasNext()) {   //Recorremos el iterador
                row = rowIterator.next();
                // As in readXlsx, rows 1 to 7 of the sheet are skipped.
                if (row.getRowNum() > 6) {
                	Iterator<Cell> cellIterator = row.cellIterator();  //Obtenemos un iterador para recorrer las celdas pertenecientes a la fila seleccionada
                	Cell celda;
                    
                	while (cellIterator.hasNext()) {  //recorremos el iterador de celdas de la fila
                        celda = cellIterator.next();
    
                        switch (celda.getCellType()) { //Se obtiene el tipo de dato y se selecciona el que corresponde para obtener el valor de la celda
                            case Cell.CELL_TYPE_NUMERIC:     
                                if (HSSFDateUtil.isCellDateFormatted(celda)) {
                                	System.out.print("Fecha: " + celda.getDateCellValue() + "\t");
                                    
                                } else {
                                    // Decimals are lost by the int cast.
                                    System.out.print("int: " + (int) celda.getNumericCellValue() + "\t");
                                }
                                break;
                            case Cell.CELL_TYPE_STRING:
                                System.out.print(celda.getStringCellValue() + "\t");
                                break;
                        }
                    }
                    System.out.println("");
                }
            }
            fis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	private static String readXlsx(Integer indexSheet, String rootFile) {
		
		try {
            //Creamos un objeto FileInputStream que obtendrá la información del fichero
            File myFile = new File(rootFile);    
            FileInputStream fis = new FileInputStream(myFile);
             
            //Se crea una instancia de la clase XSSFWorkbook que representa la hoja excel 
            XSSFWorkbook workBook = new XSSFWorkbook(fis); 
            // The user types a 1-based sheet number. A 0, a negative or a number past the last
            // sheet makes getSheetAt throw IllegalArgumentException, which becomes the
            // invalid-sheet message.
            XSSFSheet sheet = workBook.getSheetAt(indexSheet - 1);
            
            //Obtenemos un iterador para recorrer las flas
            Iterator<Row> iterRow = sheet.iterator();
             
            Row row;
            int index;
            int nota;

            StringBuffer bufferXml = new StringBuffer();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); 
            
            // The declared encoding must match the charset given to the writer below.
            bufferXml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            bufferXml.append("<data-set xml:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
            
            while (iterRow.hasNext()) {   //Recorremos el iterador
                
            	row = iterRow.next(); 
                
                // Skips the first seven rows (Excel rows 1 to 7). It also skips any row whose last
                // cell lies before column K, since getLastCellNum is the last index plus one.
                if (row.getRowNum() > 6 && row.getLastCellNum() > 10) {
                	
                	Iterator<Cell> cellIterator = row.cellIterator();  //Obtenemos un iterador para recorrer las celdas pertenecientes a la fila seleccionada
                	Cell celda;
                	// Reset for each row, so a grade never takes the person of an earlier row.
                	// Cells come left to right, so the person must come before the grades.
                	String persona = "";
                	
                    StringBuffer buffer = new StringBuffer();
                	
                	while (cellIterator.hasNext()) {  //recorremos el iterador de celdas de la fila
                        celda = cellIterator.next();
                        
                        index = celda.getColumnIndex();
                        // Only columns C to R are read: C holds the person and D to R the grades.
                        if (index > 1 && index < 18) {
                        	
                            switch (celda.getCellType()) { //Se obtiene el tipo de dato y se selecciona el que corresponde para obtener el valor de la celda
                            case Cell.CELL_TYPE_NUMERIC:     
                                
                            	if (HSSFDateUtil.isCellDateFormatted(celda)) {
                            		// Dates only go to the console, never to the XML.
                            		System.out.println(dateFormat.format(celda.getDateCellValue()));
                            		
                                } else if (index == 2) { //La columna C es el codigo de la persona, aunque sea un numero
                                	// The long cast drops the decimal part Excel stores, so
                                	// 12345.0 becomes "12345" rather than "12345.0".
                                	persona = String.valueOf((long) celda.getNumericCellValue());
                                	
                                } else {
                                	
                                	// Truncates, so 4.7 is written as 4.
                                	nota = (int) celda.getNumericCellValue();
                                    
                                    buffer.append("\t<record>\n");
                                    buffer.append(String.format("\t\t<Codigo_Persona>%s</Codigo_Persona>",
                                    		persona.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")));
                                    buffer.append(String.format("<Cod_Curso>%s</Cod_Curso>", getCodCurso(index)));
                                    buffer.append("<Tipo_Cuadro>F</Tipo_Cuadro>");
                                    buffer.append(String.format("<Nota>%s</Nota>\n", nota));
                                    buffer.append("\t</record>\n");
                                }
                                break;
                            case Cell.CELL_TYPE_STRING:
                            	// A text cell in any read column replaces the person code.
                            	persona = celda.getStringCellValue();
                            	
                                break;
                            }
                        }
                    }
                	
                	// Rows without any grade add nothing to the file.
                	if (buffer.length() > 0 ){
                	
                		bufferXml.append(buffer);
                	
                	}
                	
                }
            }
            bufferXml.append("</data-set>");
            
            workBook.close();
            
            // El XML se crea junto al Excel, con el nombre de la hoja en lugar de la extension
            String fileXml = rootFile.substring(0, rootFile.length() - ".xlsx".length())
            		+ String.format(" - %s.xml", sheet.getSheetName());
            // For "notas.xlsx" and sheet "Hoja1" the name is "notas - Hoja1.xml". Cutting five
            // characters relies on main having checked the ".xlsx" ending. Double quotes are
            // removed from the whole path.
            fileXml = fileXml.replaceAll("\"", "");
            File archivo = new File(fileXml);
            FileWriter escribirArchivo = new FileWriter(archivo, StandardCharsets.ISO_8859_1);
            BufferedWriter crearArchivo = new BufferedWriter(escribirArchivo);
            PrintWriter imprimirLineas = new PrintWriter(crearArchivo);
            
            imprimirLineas.append(bufferXml);
            imprimirLineas.close();
            escribirArchivo.close();
            
            return "El Archivo se ha creado correctamente!";
        
        } catch ( IllegalArgumentException ex){

        	return "Error al Crear el archivo: \nNumero de Hoja no valido";
    
		} catch ( IOException ex){
			
			return String.format("Error al Crear el archivo: \n%s", ex.getMessage());
			
		} catch (Exception ex) {
            
			return String.format("Error al Crear el archivo: \n%s", ex.getMessage());
        }
	}

	public static int getCodCurso( int index) {
		
		int codigo = 48;
		
		Integer[] listCursos = new Integer[20];
		// Column D (index 3) gets 48, and each later column gets one more, so index 17 (column R)
		// gets 62 and index 19 gets 64.
		for (int i = 3; i < listCursos.length; i++) {
			
			listCursos[i] = codigo++;
		}
		
		// Precondition: index must be 3 to 19, because slots 0 to 2 of the table are never filled
		// and stay null.
		return listCursos[index];
	}
}
